package com.galbevo.kuaiqianbiz.entity

/**
 * An icon of the home grid. iconType picks the feature it opens (1 to 10, 99); any other type
 * opens skipUrl as a web page.
 */
data class IconInfoBean(
    var iconType: Int = 0,
    var iconName: String? = null,
    var iconUrl: String? = null,
    var skipUrl: String = ""
)
