package com.zenriren.shijingmarkcambox.data.model

/** 登录返回的令牌。 */
data class LoginData(val accessToken: String = "", val token: String = "")
