package com.galbevo.trade.entity

/**
 * The merchant's quotas (fen) and rates (×10000) per pay channel, normal and discounted.
 */
data class RateConfig(
    var transDayQuota: Long = 0,
    var transMonthQuota: Long = 0,
    var payCardDayQuota: Long = 0,
    var payCardMonthQuota: Long = 0,
    var scanDayQuota: Long = 0,
    var scanMonthQuota: Long = 0,
    var normalDebitRate: Long = 0,
    var normalTop: Long = 0,
    var discountDebitRate: Long = 0,
    var discountTop: Long = 0,
    var normalCreditRate: Long = 0,
    var discountCreditRate: Long = 0,
    var normalCloudRate: Long = 0,
    var discountCloudRate: Long = 0,
    var normalWxAliRate: Long = 0,
    var discountWxAliRate: Long = 0,
    var debitCreditNowAmount: Long = 0,
    var quickQrcodeNowAmount: Long = 0,
    var wxAliNowAmount: Long = 0
)
