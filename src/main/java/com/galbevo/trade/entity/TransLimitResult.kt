/*
 * Holds one pay channel's maximum and minimum single-payment amounts, all mutable.
 */
package com.galbevo.trade.entity

data class TransLimitResult(

        var singlePayTransLimitAmount: Long,
        var singlePayTransLimitMinAmount: Long,
        var payChannel: Int
)
