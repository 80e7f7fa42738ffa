/*
 * Mutable identity card fields, each defaulting to an empty string until set.
 */
package com.galbevo.auth.entity

data class IdCardResult(
    var name: String = "",
    var idcard: String = "",
    var validDate: String = "",
    var sex: String = ""
)
