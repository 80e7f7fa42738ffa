/*
 * Read-only bank card details; defaults allow no-argument construction, with zeros and empty
 * strings.
 */
package com.galbevo.auth.entity

data class BankCardResult(
    val bankId: Long = 0,
    val bankName: String = "",
    val bankcardNo: String = "",
    val binNum: String = ""
)
