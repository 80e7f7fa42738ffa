/*
 * Wraps an AccountDataBean page with read-only successAmount and successNo totals.
 */
package com.galbevo.trade.entity

data class PageDataBean(
    val pageData: AccountDataBean,
    val successAmount: Long,
    val successNo: Long
)
