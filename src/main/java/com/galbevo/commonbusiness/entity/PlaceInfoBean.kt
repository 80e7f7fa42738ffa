package com.galbevo.commonbusiness.entity

import i.k.c.v.c

/**
 * No defaults, so all five fields are required and non-null.
 */
data class PlaceInfoBean(var adCode: String, @c("addressDetail") var address: String, var city: ZoneInfo, var district: ZoneInfo, var prov: ZoneInfo)
