package com.zenriren.shijingmarkcambox.data.weather

/**
 * 获取天气数据的抽象。
 */
interface WeatherRepository {
    suspend fun fetch(lat: Double, lon: Double, force: Boolean = false, cityName: String? = null): WeatherBundle
}
