/*
 * Pairs a pay channel and product with its per-payment, daily and monthly amount limits.
 */
package com.galbevo.trade.entity

data class TransCollect(
    val payChannel: String,
    val payProduct: String,
    val singleDayTransLimitAmount: Long,
    val singleMonthTransLimitAmount: Long,
    val singlePayTransLimitAmount: Long
)
