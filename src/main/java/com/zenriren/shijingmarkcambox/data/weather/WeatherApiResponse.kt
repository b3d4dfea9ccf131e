package com.zenriren.shijingmarkcambox.data.weather

data class WeatherApiResponse<T>(
    val code: Int = 0,
    val message: String = "",
    val msg: String = "",
    val data: T? = null
) {
    val ok: Boolean get() = code == 1
    val success: Boolean get() = ok
    val errMsg: String get() = if (message.isNotBlank()) message else msg
}
