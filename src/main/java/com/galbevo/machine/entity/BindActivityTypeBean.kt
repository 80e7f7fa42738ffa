package com.galbevo.machine.entity

/**
 * A promotion plan a device can be bound under.
 */
data class BindActivityTypeBean(var planId: String? = null, var type: Int? = null, var name: String? = null)
