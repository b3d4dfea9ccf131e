package com.zenriren.shijingmarkcambox.data.weather

/** 某一天的天气概况。 */
data class DailyDay(
    val date: String,
    val weatherCode: Int,
    val tempMax: Double,
    val tempMin: Double,
    val sunrise: String,
    val sunset: String,
)
