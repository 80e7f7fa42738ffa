/*
 * Holds one order's query fields in mutable properties; being Serializable, instances can go
 * through Java serialization.
 */
package com.galbevo.trade.entity

import java.io.Serializable

data class OrderQueryResult(
    var payOrderTime: String,
    var amount: Long,
    var payMsg: String,
    var outTradeNo: String,
    var orderStatus: Int,
    var paySuccessTime: String,
    var payType: Int,
    var payTypeMsg: String,
    var vipTradeType: Int,
    var id: Long
) : Serializable
