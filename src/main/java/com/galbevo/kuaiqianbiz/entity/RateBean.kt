package com.galbevo.kuaiqianbiz.entity

/**
 * SVIP and plain rates (×10000) and per-trade fees (fen), for comparison.
 */
data class RateBean(
    var vipNormalCreditRate: Long = 0,
    var vipDebitCreditNowAmount: Long = 0,
    var vipNormalCloudRate: Long = 0,
    var vipNormalCloudNowAmount: Long = 0,
    var plainNormalCreditRate: Long = 0,
    var plainDebitCreditNowAmount: Long = 0,
    var plainNormalCloudRate: Long = 0,
    var plainNormalCloudAmount: Long = 0
)
