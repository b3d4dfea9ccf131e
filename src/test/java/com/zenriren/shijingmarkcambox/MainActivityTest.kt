/*
 * Runs MainActivity end to end against the local server through showWeather, then checks that the
 * screen shows the cached current temperature and the filter label chosen for that weather code
 * and the current hour.
 */
package com.zenriren.shijingmarkcambox

import com.zenriren.shijingmarkcambox.data.filter.WeatherFilter
import com.zenriren.shijingmarkcambox.data.weather.OpenMeteoSource
import java.util.Calendar
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launchWithPermissionAndFixShowsWeatherAndFilter() {
        val server = StubServer().start()
        try {
            val screen = showWeather(31.23, 121.47)
            // A second OpenMeteoSource on the same application is expected to find the bundle the
            // activity's fetch cached; the !! fails the test if none was cached.
            val now = OpenMeteoSource(RuntimeEnvironment.getApplication()).cache.readStale()!!.current
            val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
            // Repeats render's night rule so the expected label matches what the activity chose.
            val filter = WeatherFilter.smartRecommend(now.weatherCode, hour < 6 || hour >= 18)
            assertTrue(screen, screen.contains("温度：${now.temperature}°C"))
            assertTrue(screen, screen.contains(filter.label))
        } finally {
            server.stop()
        }
    }
}
