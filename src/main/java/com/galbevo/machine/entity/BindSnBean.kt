package com.galbevo.machine.entity

/**
 * The answer of a device bind: tips to show the merchant.
 */
data class BindSnBean(var tips: String? = null)
