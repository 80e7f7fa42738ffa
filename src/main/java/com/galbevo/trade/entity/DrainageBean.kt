package com.galbevo.trade.entity

/**
 * A guide banner: its picture, headline and the page it opens.
 */
data class DrainageBean(
    var guideLinkUrl: String? = null,
    var isNeedTopTransparent: Boolean = false,
    var headline: String? = null,
    var guideBackImgUrl: String? = null
)
