package com.zenriren.shijingmarkcambox.data.weather

/** 后端 15 天预报中的一天。 */
data class BackendDay15Item(
    val date: String = "",
    val maxTemperature: String = "",
    val minTemperature: String = "",
    val weatherCode: String = "",
)
