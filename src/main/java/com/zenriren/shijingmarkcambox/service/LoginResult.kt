package com.zenriren.shijingmarkcambox.service

/** 用户操作结果：是否成功与提示文案。 */
data class LoginResult(val success: Boolean, val message: String)
