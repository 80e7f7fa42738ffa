/*
 * Mutable, Serializable holder for a pre-order's three string fields.
 */
package com.galbevo.trade.entity

import java.io.Serializable

data class PreOrderDetail(
    var outTradeNo: String,
    var dimensionCode: String,
    var payOrderTime: String
) : Serializable
