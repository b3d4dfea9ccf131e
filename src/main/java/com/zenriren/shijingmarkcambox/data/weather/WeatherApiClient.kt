package com.zenriren.shijingmarkcambox.data.weather

import com.zenriren.shijingmarkcambox.data.network.RetrofitClient
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

object WeatherApiClient {
    private val http by lazy { buildHttpClient() }

    val api: WeatherApi by lazy { buildApi() }

    private fun buildHttpClient(): OkHttpClient {
        val log = HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.NONE }
        // Adds the fixed client headers and the device id to every request
        val headerInterceptor = Interceptor { chain ->
            val original = chain.request()
            val newRequest = original.newBuilder()
                .header("Content-Type", "application/json")
                .header("productId", "")
                .header("platformCode", "")
                .header("Clientid", "1081")
                .header("header-token", "")
                .header("deviceID", RetrofitClient.getDeviceId())
                .method(original.method, original.body)
                .build()
            chain.proceed(newRequest)
        }
        return OkHttpClient.Builder()
            .addInterceptor(headerInterceptor)
            .addInterceptor(log)
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build()
    }

    private fun buildApi(): WeatherApi {
        return Retrofit.Builder()
            .baseUrl(System.getProperty(RetrofitClient.BASE_URL_KEY, ""))
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(WeatherApi::class.java)
    }
}
