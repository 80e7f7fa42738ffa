/*
 * Holds the settlement bank card, bank name and balance, with empty or zero defaults.
 */
package com.galbevo.trade.entity

data class AccountInfo(
    var settleBankCardNo: String = "",
    var settleBankName: String = "",
    var balanceAmount: Long = 0
)
