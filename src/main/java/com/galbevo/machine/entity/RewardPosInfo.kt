package com.galbevo.machine.entity

/**
 * A device in the activation-reward list; only achieved ones have a detail.
 */
data class RewardPosInfo(var isAchieve: Boolean = false, var posId: String? = null, var sn: String? = null)
