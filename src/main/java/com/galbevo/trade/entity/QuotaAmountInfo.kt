/*
 * Holds twelve mutable figures, all defaulting to zero: month, today, scan month and scan today,
 * each with Per, Sum and Trans.
 */
package com.galbevo.trade.entity

data class QuotaAmountInfo(
    var monthTradePer: Double = 0.0,
    var monthTradeSum: Long = 0 ,
    var monthTrans: Long = 0,
    var scanMonthTradePer: Double = 0.0,
    var scanMonthTradeSum: Long = 0,
    var scanMonthTrans: Long = 0,
    var scanTodayTradePer: Double = 0.0,
    var scanTodayTradeSum: Long = 0,
    var scanTodayTrans: Long = 0,
    var todayTradePer: Double = 0.0,
    var todayTradeSum: Long = 0,
    var todayTrans: Long = 0
)
