/*
 * Describes one withdrawal order in full: amounts and fees as Long, dates as strings, status as
 * CommonEnum.
 */
package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

/**
 * Only remark and paymentDate are nullable, so either may be absent.
 */
data class WithdrawDetail(
        val actualTradeAmount: Long,
        val cashOrderNo: String,
        val createDate: String,
        val manageFee: Long,
        val settleBankCardNo: String,
        val settleBankName: String,
        val tradeAmount: Long,
        val tradeFee: Long,
        val tradeStatus: CommonEnum,
        val remark: String?,
        val paymentDate: String?
)
