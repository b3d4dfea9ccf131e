package com.zenriren.shijingmarkcambox.data.weather

import retrofit2.http.GET
import retrofit2.http.Query

interface WeatherApi {
    @GET("weather/getIp")
    suspend fun getIpCity(): WeatherApiResponse<WeatherIpData>

    @GET("weather/now")
    suspend fun weatherNow(@Query("city") city: String): WeatherApiResponse<BackendWeatherNowPayload>

    @GET("weather/day15")
    suspend fun weatherDay15(@Query("city") city: String): WeatherApiResponse<List<BackendDay15Item>>

    @GET("weather/hour24")
    suspend fun weatherHour24(@Query("city") city: String): WeatherApiResponse<List<BackendHour24Item>>
}
