/*
 * Calls the backend weather routes on the local server for 杭州 and checks WeatherIconUrls. The now
 * reply's picUrl must become the icon; without a picUrl the day icon is built from the weather
 * code on a fixed URL; blank inputs give null. day15 must list 15 days starting today and hour24
 * must list 24 hours.
 */
package com.zenriren.shijingmarkcambox.data.weather

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class WeatherApiClientTest {
    @Test
    fun backendNowDay15Hour24AndTheirIcons() = runBlocking {
        val server = StubServer().start()
        try {
            val now = WeatherApiClient.api.weatherNow("杭州")
            assertTrue(now.ok)
            val icon = WeatherIconUrls.fromPicOrIcon(now.data!!.picUrl, now.data!!.weatherCode)!!
            assertTrue(icon, icon.startsWith("https://127.0.0.1:") && icon.endsWith("${now.data!!.weatherCode}.png"))

            val days = WeatherApiClient.api.weatherDay15("杭州").data!!
            assertEquals(15, days.size)
            assertEquals(LocalDate.now().toString(), days[0].date)
            assertEquals(
                "https://app1.showapi.com/weather/icon/day/${days[0].weatherCode}.png",
                WeatherIconUrls.fromPicOrIcon(null, days[0].weatherCode),
            )
            assertEquals(24, WeatherApiClient.api.weatherHour24("杭州").data!!.size)
            // Whitespace-only picUrl and code both count as missing.
            assertNull(WeatherIconUrls.fromPicOrIcon(" ", " "))
        } finally {
            server.stop()
        }
    }
}
