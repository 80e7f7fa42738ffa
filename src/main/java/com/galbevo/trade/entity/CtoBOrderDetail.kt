package com.galbevo.trade.entity

import java.io.Serializable

/**
 * A customer-scans-merchant order: the QR code to show and the order to query.
 */
data class CtoBOrderDetail(
    var payQrCodeUrl: String? = null,
    var outTradeNo: String? = null,
    var payOrderTime: String? = null
) : Serializable
