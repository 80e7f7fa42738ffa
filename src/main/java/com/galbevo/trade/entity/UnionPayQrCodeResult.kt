/*
 * Carries amount, auth code, order id and pay type, all as mutable strings.
 */
package com.galbevo.trade.entity

data class UnionPayQrCodeResult(

        var amt: String,
        var authCode: String,
        var orderId: String,
        var payType: String
)
