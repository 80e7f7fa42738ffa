/*
 * Holds one balance entry: date, enum title, amount, type and optional SN.
 */
package com.galbevo.trade.entity

import com.galbevo.commonbase.entity.CommonEnum

data class BalanceDetailBean (
    val createDate : String,
    val title : CommonEnum,
    val tradeAmount : Long,
    val type : Int,
    val sn : String?
)
