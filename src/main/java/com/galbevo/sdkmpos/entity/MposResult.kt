/*
 * Holds a code and message pair, both nullable.
 */
package com.galbevo.sdkmpos.entity

data class MposResult(
    var code: String?,
    var msg: String?
)
