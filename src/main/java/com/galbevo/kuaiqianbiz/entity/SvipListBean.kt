package com.galbevo.kuaiqianbiz.entity

import com.flyco.tablayout.listener.CustomTabEntity

/**
 * An SVIP plan: price in fen, period in days. Its name is its tab's title.
 */
data class SvipListBean(
    var id: String? = null,
    var vipName: String? = null,
    var vipPrice: Long = 0,
    var vipPeriod: Int = 0
) : CustomTabEntity {
    override fun getTabTitle(): String = vipName ?: ""

    override fun getTabSelectedIcon(): Int = 0

    override fun getTabUnselectedIcon(): Int = 0
}
