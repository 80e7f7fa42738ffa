package com.galbevo.commonbusiness.entity

import java.io.Serializable

/**
 * The static resources the backend serves (agreements, descriptions, home icons).
 */
data class StaticResources(
    var protocolList: List<StaticCommonBean>? = null,
    var descList: List<StaticCommonBean>? = null,
    var appHomeIconList: List<StaticCommonBean>? = null
) : Serializable
