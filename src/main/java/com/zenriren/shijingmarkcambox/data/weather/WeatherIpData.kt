package com.zenriren.shijingmarkcambox.data.weather

/**
 * IP 定位返回的地区信息。
 */
data class WeatherIpData(
    val city: String = "",
    val province: String = "",
    val district: String = ""
)
