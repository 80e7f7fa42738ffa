/*
 * Three required read-only strings; no defaults, so each must be supplied.
 */
package com.galbevo.auth.entity

data class BindCardApply(
  val signFlowNo:String,
  val scene:String,
  val reuseMsg:String
)
