/*
 * Carries a trade receipt's display values as strings plus two CommonEnum codes.
 */
package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

/**
 * Only merTradeTicketUrl and signImagePath are mutable and have defaults, so they can be assigned
 * after construction.
 */
data class TradeTickerInfo(
    var merTradeTicketUrl: String = "",
    var signImagePath: String = "",
    val transTime: String,
    val orderAmount: String,
    val orderStatue: String,
    val cupsMerchantName: String,
    val cardId: String,
    val orderStatus: String,
    val cupsMerchantId: String,
    val transCategory: String,
    val payChannel: CommonEnum,
    val channelType: CommonEnum,
    val txnId: String
)
