/*
 * Builds one OkHttp client and one Retrofit ApiService lazily on first use and shares them for the
 * process. The login token is looked up in Prefs when each request is sent, so logging in or out
 * takes effect without rebuilding anything. The device id is created once and kept in Prefs.
 */
package com.zenriren.shijingmarkcambox.data.network

import com.zenriren.shijingmarkcambox.util.Prefs
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.UUID
import java.util.concurrent.TimeUnit

object RetrofitClient {
    /** 后端地址的设置项（JVM 系统属性），运行时可指向本机。 */
    const val BASE_URL_KEY = "app.api.baseUrl"

    /**
     * The token is read per request rather than when the client is built, so later login changes
     * reach the header.
     */
    private val http by lazy {
        // Sends the saved login token with every request
        val tokenInterceptor = Interceptor { chain ->
            chain.proceed(
                chain.request().newBuilder()
                    .header("header-token", Prefs.getString("user_token", ""))
                    .build()
            )
        }
        OkHttpClient.Builder()
            .addInterceptor(tokenInterceptor)
            .connectTimeout(12, TimeUnit.SECONDS)
            .readTimeout(12, TimeUnit.SECONDS)
            .build()
    }

    val apiService: ApiService by lazy {
        // The base URL is read only once, at the first apiService access; setting the property
        // later has no effect, and Retrofit throws if the value is not a valid URL ending in a
        // slash.
        Retrofit.Builder()
            .baseUrl(System.getProperty(BASE_URL_KEY, ""))
            .client(http)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    /** 设备标识：首次生成后保存在 [Prefs]。 */
    fun getDeviceId(): String = Prefs.getString("device_id", "").ifBlank {
        // A blank or absent id is replaced by a new random UUID, which is saved so later calls
        // return the same value.
        UUID.randomUUID().toString().also { Prefs.putString("device_id", it) }
    }
}
