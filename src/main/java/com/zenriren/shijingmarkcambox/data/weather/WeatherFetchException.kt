package com.zenriren.shijingmarkcambox.data.weather

/**
 * 天气数据获取失败时抛出。
 */
class WeatherFetchException(
    message: String,
    cause: Throwable? = null
) : Exception(message, cause)
