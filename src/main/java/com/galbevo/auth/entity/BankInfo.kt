/*
 * Mutable bank name and card number pair, both defaulting to empty strings.
 */
package com.galbevo.auth.entity

data class BankInfo(
  var bank: String = "",
  var cardNo: String = ""
)
