/*
 * Declares the four backend user endpoints as Retrofit suspend calls whose JSON replies Gson maps
 * into the WeatherApiResponse envelope. Paths are relative to the base URL chosen in
 * RetrofitClient, and no method takes a token, because the client's interceptor adds it to each
 * request.
 */
package com.zenriren.shijingmarkcambox.data.network

import com.zenriren.shijingmarkcambox.data.model.LoginData
import com.zenriren.shijingmarkcambox.data.model.LoginRequest
import com.zenriren.shijingmarkcambox.data.model.SendSmsRequest
import com.zenriren.shijingmarkcambox.data.model.UserInfoData
import com.zenriren.shijingmarkcambox.data.weather.WeatherApiResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface ApiService {
    @POST("user/sendSmsCode")
    suspend fun sendSmsCode(@Body request: SendSmsRequest): WeatherApiResponse<Any>

    @POST("user/login")
    suspend fun login(@Body request: LoginRequest): WeatherApiResponse<LoginData>

    @GET("user/info")
    suspend fun getUserInfo(): WeatherApiResponse<UserInfoData>

    @POST("user/deactivate")
    suspend fun deactivateAccount(): WeatherApiResponse<Any>
}
