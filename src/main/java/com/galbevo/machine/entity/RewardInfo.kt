package com.galbevo.machine.entity

import com.galbevo.commonbase.entity.CommonEnum

/**
 * The activation reward of a device: amounts in fen, firstActiveTime yyyyMMdd, activeTime
 * yyyyMMddHHmmss.
 */
data class RewardInfo(
    var dealAmount: Long = 0,
    var totalReward: Long = 0,
    var merchantNo: String? = null,
    var deviceType: CommonEnum = CommonEnum(),
    var sn: String? = null,
    var firstActiveTime: String? = null,
    var service: Long = 0,
    var activeTime: Long = 0,
    var rewardRemark: String? = null,
    var isActive: Boolean = false
)
