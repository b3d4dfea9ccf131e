package com.zenriren.shijingmarkcambox.data.model

/** 服务端返回的用户信息，字段可能为空。 */
data class UserInfoData(
    val userId: Long? = null,
    val id: Long? = null,
    val mobile: String? = null,
    val phone: String? = null,
    val nickname: String? = null,
    val userName: String? = null,
    val avatar: String? = null,
)
