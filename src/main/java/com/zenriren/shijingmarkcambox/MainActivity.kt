/*
 * Drives the home screen from location to weather text. onCreate builds a scrolling TextView and
 * either starts at once or asks for fine and coarse location, and the permission callback starts
 * the same path. startWeather starts location updates, then a main-thread coroutine waits for a
 * fresh fix, resolves the city and address, fetches the forecast and shows render's text or the
 * fetch error's message. onDestroy cancels that coroutine and stops location updates, so the
 * waiting loop ends with the activity.
 */
package com.zenriren.shijingmarkcambox

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.widget.ScrollView
import android.widget.TextView
import com.zenriren.shijingmarkcambox.data.filter.WeatherFilter
import com.zenriren.shijingmarkcambox.data.location.LocationProvider
import com.zenriren.shijingmarkcambox.data.weather.OpenMeteoSource
import com.zenriren.shijingmarkcambox.data.weather.WeatherBundle
import com.zenriren.shijingmarkcambox.data.weather.WeatherCityResolver
import com.zenriren.shijingmarkcambox.data.weather.WeatherFetchException
import java.util.Calendar
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 首页：定位后解析城市、拉取天气，并显示推荐滤镜。
 */
class MainActivity : Activity() {

    /**
     * MainScope runs on the main dispatcher, so the coroutine in startWeather may write to the
     * TextView directly.
     */
    private val scope = MainScope()
    private lateinit var text: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        text = TextView(this).apply { setPadding(32, 32, 32, 32) }
        setContentView(ScrollView(this).apply { addView(text) })
        if (LocationProvider.hasPermission(this)) {
            startWeather()
        } else {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
                REQUEST_LOCATION,
            )
        }
    }

    /**
     * Permission is checked again through LocationProvider instead of reading grantResults; if it
     * is still missing, nothing starts and the screen stays empty.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == REQUEST_LOCATION && LocationProvider.hasPermission(this)) startWeather()
    }

    private fun startWeather() {
        LocationProvider.start(this)
        text.text = "定位中…"
        scope.launch {
            // Polls every 500 ms with no time limit; only a fresh fix or cancelling the scope in
            // onDestroy ends the loop.
            while (!LocationProvider.isFresh()) delay(500L)
            // If a fix is reported fresh but is null, the coroutine ends and the screen keeps
            // showing the waiting text.
            val fix = LocationProvider.fix ?: return@launch
            val city = WeatherCityResolver.resolve(this@MainActivity, fix.lat, fix.lng)
            val address = LocationProvider.addressFor(fix.lat, fix.lng)
            // Only a WeatherFetchException is turned into screen text (its message); a successful
            // fetch shows the rendered summary.
            text.text = try {
                render(city, address, OpenMeteoSource(this@MainActivity).fetch(fix.lat, fix.lng, cityName = city))
            } catch (e: WeatherFetchException) {
                e.message
            }
        }
    }

    private fun render(city: String?, address: String?, bundle: WeatherBundle): String {
        val now = bundle.current
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // Night is any device-clock hour from 0 to 5 or from 18 to 23, so 05:59 counts as night
        // and 06:00 as day.
        val filter = WeatherFilter.smartRecommend(now.weatherCode, hour < 6 || hour >= 18)
        return buildString {
            appendLine("城市：${city.orEmpty()}")
            appendLine("地址：${address.orEmpty()}")
            appendLine("温度：${now.temperature}°C  天气码：${now.weatherCode}")
            appendLine("湿度：${now.humidity}%  风速：${now.windSpeed} km/h")
            // One line per daily entry, showing the maximum then the minimum temperature.
            bundle.daily.forEach { appendLine("${it.date}  ${it.tempMax}° / ${it.tempMin}°") }
            appendLine("生活指数：${bundle.lifeIndex}")
            append("滤镜：${filter.emoji} ${filter.label} · ${filter.desc}")
        }
    }

    override fun onDestroy() {
        scope.cancel()
        LocationProvider.stop()
        super.onDestroy()
    }

    private companion object {
        const val REQUEST_LOCATION = 1
    }
}
