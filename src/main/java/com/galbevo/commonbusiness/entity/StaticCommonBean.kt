package com.galbevo.commonbusiness.entity

import java.io.Serializable

/**
 * One static resource. resProperty: 1 web page, 2 message detail, 3 route path in resValue.
 */
data class StaticCommonBean(
    var resKey: String? = null,
    var resName: String? = null,
    var resValue: String? = null,
    var remark: String? = null,
    var resProperty: Int = 0,
    var extendColumn: String? = null
) : Serializable
