package com.galbevo.machine.entity

/**
 * Whether a device has promotion plans to choose from when it is bound.
 */
data class BindActivityInfo(var configFreeMarket: Boolean = false)
