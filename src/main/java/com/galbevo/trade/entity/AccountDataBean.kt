/*
 * Holds one page of TradeInfo records together with the paging totals.
 */
package com.galbevo.trade.entity

data class AccountDataBean(
    val data: List<TradeInfo> = ArrayList(),
    val dataTotal: Int,
    val pageTotal: Int,
    val pageIndex: Int,
    val pageSize: Int
)
