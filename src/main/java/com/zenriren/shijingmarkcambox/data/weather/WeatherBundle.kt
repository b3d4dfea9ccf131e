package com.zenriren.shijingmarkcambox.data.weather

data class WeatherBundle(
    val current: CurrentWeather,
    val hourly: List<HourlyPoint>,
    val daily: List<DailyDay>,
    val history: List<DailyDay> = emptyList(),
    val lifeIndex: LifeIndex,
    val fetchedAt: Long
)
