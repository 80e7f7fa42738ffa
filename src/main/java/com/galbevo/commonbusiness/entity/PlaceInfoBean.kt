/*
 * Place with an area code, address and province, city and district zones; Gson fills address from
 * the JSON key addressDetail.
 */
package com.galbevo.commonbusiness.entity

import com.google.gson.annotations.SerializedName

data class PlaceInfoBean(var adCode: String, @SerializedName("addressDetail") var address: String, var city: ZoneInfo, var district: ZoneInfo, var prov: ZoneInfo)
