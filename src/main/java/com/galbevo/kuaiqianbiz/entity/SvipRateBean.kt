package com.galbevo.kuaiqianbiz.entity

import com.galbevo.trade.entity.RateConfig

/**
 * The rates an SVIP plan gives.
 */
data class SvipRateBean(var rateConfig: RateConfig? = null)
