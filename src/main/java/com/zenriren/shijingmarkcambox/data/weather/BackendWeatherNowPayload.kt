package com.zenriren.shijingmarkcambox.data.weather

/** 后端实时天气。 */
data class BackendWeatherNowPayload(
    val temperature: String = "",
    val weather: String = "",
    val weatherCode: String = "",
    val picUrl: String = "",
)
