package com.zenriren.shijingmarkcambox.data.weather

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class OpenMeteoSource(private val context: Context) : WeatherRepository {

    private val gson = Gson()
    val cache = WeatherCache(context)

    private fun buildUrl(lat: Double, lon: Double): String {
        return System.getProperty(HOST_KEY, "https://api.open-meteo.com") + "/v1/forecast?" +
                "latitude=$lat&longitude=$lon" +
                "&current=temperature_2m,relative_humidity_2m,apparent_temperature,weather_code,wind_speed_10m,wind_direction_10m,surface_pressure" +
                "&hourly=temperature_2m,precipitation_probability" +
                "&daily=temperature_2m_max,temperature_2m_min,sunrise,sunset,weather_code" +
                "&timezone=${URLEncoder.encode(ZoneId.systemDefault().id, "UTF-8")}" +
                "&forecast_days=7&past_days=7"
    }

    private fun httpGet(url: String): String {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = 8000
        conn.readTimeout = 8000
        conn.requestMethod = "GET"
        conn.setRequestProperty("Accept", "application/json")
        return try {
            if (conn.responseCode == 200) {
                conn.inputStream.bufferedReader().use { it.readText() }
            } else {
                throw IOException("HTTP ${conn.responseCode}")
            }
        } finally {
            conn.disconnect()
        }
    }

    private fun parse(json: String, lat: Double, lon: Double): WeatherBundle {
        val root = gson.fromJson(json, JsonObject::class.java)

        val curObj = root.getAsJsonObject("current") ?: throw IOException("missing current")
        val current = CurrentWeather(
            curObj["temperature_2m"].asDouble,
            curObj["apparent_temperature"].asDouble,
            curObj["weather_code"].asInt,
            curObj["relative_humidity_2m"].asInt,
            curObj["wind_speed_10m"].asDouble,
            curObj["wind_direction_10m"].asInt,
            curObj["surface_pressure"].asDouble,
        )

        val hourObj = root.getAsJsonObject("hourly") ?: throw IOException("missing hourly")
        val hTimes = hourObj.getAsJsonArray("time")
        val hTemps = hourObj.getAsJsonArray("temperature_2m")
        val hProbs = hourObj.getAsJsonArray("precipitation_probability")
        // highest precipitation probability of today's hours
        var maxPrecipProb = 0
        val todayStr = ZonedDateTime.now().format(DateTimeFormatter.ISO_LOCAL_DATE)
        val hourlyData = ArrayList<HourlyPoint>(24)
        for (i in 0 until hTimes.size()) {
            val t = hTimes[i].asString
            if (!t.startsWith(todayStr)) continue
            val hour = t.substringAfter("").take(2).toIntOrNull() ?: continue
            if (hour !in 0..23) continue
            if (hourlyData.any { it.hour == hour }) continue
            val temp = hTemps[i].asDouble
            hourlyData.add(HourlyPoint(hour, temp))
            if (i < hProbs.size()) {
                maxPrecipProb = maxOf(maxPrecipProb, hProbs[i].asInt)
            }
        }
        if (hourlyData.size > 1) hourlyData.sortBy { it.hour }

        val dailyObj = root.getAsJsonObject("daily") ?: throw IOException("missing daily")
        val dTimes = dailyObj.getAsJsonArray("time")
        val dMax = dailyObj.getAsJsonArray("temperature_2m_max")
        val dMin = dailyObj.getAsJsonArray("temperature_2m_min")
        val dRise = dailyObj.getAsJsonArray("sunrise")
        val dSet = dailyObj.getAsJsonArray("sunset")
        val dCode = dailyObj.getAsJsonArray("weather_code")
        val past7 = ArrayList<DailyDay>(7)
        val future7 = ArrayList<DailyDay>(7)
        for (i in 0 until dTimes.size()) {
            val date = dTimes[i].asString
            val day = DailyDay(
                date = date,
                weatherCode = dCode[i].asInt,
                tempMax = dMax[i].asDouble,
                tempMin = dMin[i].asDouble,
                sunrise = dRise[i].asString.substringAfter("").take(5),
                sunset = dSet[i].asString.substringAfter("").take(5),
            )
            if (date < todayStr) {
                if (past7.size < 7) past7.add(day)   // ← 上限 7 天
            } else {
                if (future7.size < 7) future7.add(day)
            }
        }

        val lifeIndex = LifeIndex.calc(current, maxPrecipProb >= 40)

        return WeatherBundle(
            current = current,
            hourly = hourlyData,
            daily = future7,
            history = past7,
            lifeIndex = lifeIndex,
            fetchedAt = System.currentTimeMillis(),
        )
    }

    override suspend fun fetch(
        lat: Double, lon: Double, force: Boolean, cityName: String?
    ): WeatherBundle = withContext(Dispatchers.IO) {
        if (!force) {
            cache.read(lat, lon)?.let { return@withContext it }
        }

        var lastErr: Throwable? = null
        repeat(3) { attempt ->
            try {
                val result = parse(httpGet(buildUrl(lat, lon)), lat, lon)
                cache.write(result, lat, lon)
                return@withContext result
            } catch (e: Exception) {
                lastErr = e
                if (attempt < 2) delay(1000L * (1 shl attempt))
            }
        }
        cache.readStale()
            ?: throw WeatherFetchException("天气获取失败", lastErr)
    }

    companion object {
        /** Open-Meteo 地址的设置项（JVM 系统属性），运行时可指向本机。 */
        const val HOST_KEY = "openmeteo.host"
    }
}
