package com.galbevo.commonbase.entity

/**
 * The texts of a confirm popup: title, message and the two buttons.
 */
data class TipMsgBean(
    var tipTitle: String? = null,
    var tipContent: String? = null,
    var tipSure: String? = null,
    var tipCancel: String? = null
)
