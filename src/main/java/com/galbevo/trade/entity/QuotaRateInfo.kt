package com.galbevo.trade.entity

/**
 * Quotas and rates, with the per-channel limits of card and scan payments.
 */
data class QuotaRateInfo(
    var rateConfig: RateConfig = RateConfig(),
    var transCollect: List<TransCollect> = emptyList(),
    var scanCollect: List<TransCollect> = emptyList()
)
