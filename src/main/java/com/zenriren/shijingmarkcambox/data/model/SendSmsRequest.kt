package com.zenriren.shijingmarkcambox.data.model

/** 发送短信验证码请求。 */
data class SendSmsRequest(val mobile: String, val type: Int)
