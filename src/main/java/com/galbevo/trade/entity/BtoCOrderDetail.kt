package com.galbevo.trade.entity

/**
 * A merchant-scans-customer order, to be queried by outTradeNo.
 */
data class BtoCOrderDetail(var outTradeNo: String? = null, var payOrderTime: String? = null)
