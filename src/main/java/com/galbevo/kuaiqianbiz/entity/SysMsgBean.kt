package com.galbevo.kuaiqianbiz.entity

/**
 * A system notice shown in the home notice popup.
 */
data class SysMsgBean(var title: String? = null, var content: String? = null)
