package com.galbevo.kuaiqianbiz.entity

/**
 * A question and answer of the SVIP page.
 */
data class QuestionListBean(var subject: String? = null, var content: String? = null)
