package com.galbevo.machine.entity

import com.galbevo.commonbase.entity.CommonEnum
import java.io.Serializable

/**
 * A device bound to the merchant; deviceType id 100 MPOS, 200 and 300 KPOS.
 */
data class PosInfo(var deviceType: CommonEnum = CommonEnum(), var sn: String = "") : Serializable
