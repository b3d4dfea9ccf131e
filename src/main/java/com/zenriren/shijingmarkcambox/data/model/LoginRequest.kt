package com.zenriren.shijingmarkcambox.data.model

/** 手机号 + 验证码登录请求。 */
data class LoginRequest(
    val loginType: Int,
    val platform: Int,
    val mobile: String,
    val smsType: Int,
    val code: String,
    val packageName: String,
    val oaid: String,
)
