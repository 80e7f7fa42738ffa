package com.galbevo.machine.entity

/**
 * Whether a device has promotion plans to choose from when it is bound, and the plans.
 */
data class BindActivityInfo(
    var configFreeMarket: Boolean = false,
    var activityTypes: List<BindActivityTypeBean> = emptyList()
)
