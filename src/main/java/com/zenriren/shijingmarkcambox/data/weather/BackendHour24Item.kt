package com.zenriren.shijingmarkcambox.data.weather

/** 后端 24 小时预报中的一小时。 */
data class BackendHour24Item(
    val time: String = "",
    val temperature: String = "",
    val weatherCode: String = "",
)
