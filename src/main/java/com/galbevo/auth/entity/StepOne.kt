/*
 * Read-only holder gathering identity card images and URLs, number, name, gender, business
 * province and city, address and a biometrics flag.
 */
package com.galbevo.auth.entity

import com.galbevo.commonbase.entity.CommonEnum
import com.galbevo.commonbusiness.entity.ZoneInfo

/**
 * Every field is required, since none has a default.
 */
data class StepOne(
  val addressDetail: String,
  val biometricsFlag: Boolean,
  val bizCity: ZoneInfo,
  val bizProv: ZoneInfo,
  val idCardBackImg: String,
  val idCardFrontImg: String,
  val idCardFrontUrl: String,
  val idCardBackUrl: String,
  val idCardNo: String,
  val realName: String,
  val gender: CommonEnum,
  val acctValidRange: String,
)
