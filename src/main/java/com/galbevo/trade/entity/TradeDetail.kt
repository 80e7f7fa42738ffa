package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum
import java.io.Serializable

/**
 * The detail of one trade (amount/trans_detail): the fields of the trade list's TradeInfo. Only
 * merIsVip may be null.
 */
data class TradeDetail(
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
) : Serializable
