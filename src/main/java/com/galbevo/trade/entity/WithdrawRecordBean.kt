/*
 * Holds one withdrawal record's summary, using only fields also found in WithdrawDetail, without
 * fees, remark or payment date.
 */
package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

data class WithdrawRecordBean(
        val cashOrderNo: String,
        val createDate: String,
        val settleBankCardNo: String,
        val settleBankName: String,
        val tradeAmount: Long,
        val tradeStatus: CommonEnum
)
