/*
 * Mutable title and content pair; both required at construction, no defaults.
 */
package com.galbevo.auth.entity

data class QuestionInfoBean(
  var title: String,
  var content: String
)
