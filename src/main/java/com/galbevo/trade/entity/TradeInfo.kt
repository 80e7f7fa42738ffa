/*
 * Holds one trade record as an immutable value; equality and copy() cover every constructor field.
 */
package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

/**
 * Only merIsVip accepts null.
 */
data class TradeInfo(
    val amount: Long,
    val cardNum: String,
    val channel: CommonEnum,
    val createTime: Long,
    val entryMode: CommonEnum,
    val id: String,
    val merIsVip: CommonEnum?,
    val isDeduct: Boolean,
    val isSuccess: Int,
    val settleType: CommonEnum,
    val transStatus: CommonEnum,
    val transTime: Long,
    val isSVipTrans: Boolean,
)
