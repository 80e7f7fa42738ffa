/*
 * Mutable login response fields; isOpenVip and isAuthorization are nullable with no default, so
 * every constructor call must supply them.
 */
package com.galbevo.commonbusiness.entity

data class LoginResult(
        var token: String = "",
        var id: String = "",
        var code: String = "",
        var status: Int = 0,
        var isBind: Boolean = false,
        var isOpenVip: Boolean?,

        var userType: Int = 0,

        var phone: String = "",
        var isAuthorization: Boolean?,
        var brandType: Int = 0
)
