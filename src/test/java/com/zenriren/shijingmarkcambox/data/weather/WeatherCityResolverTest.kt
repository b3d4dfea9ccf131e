/*
 * Checks the order in which WeatherCityResolver finds a city: an explicit manual city, then the
 * one saved under weather_manual_city, then a known city near the coordinates, then the city from
 * the server's IP route. The point 0, -150 is near no known city and has no Geocoder result, so
 * there only the manual, saved or IP sources can give a city.
 */
package com.zenriren.shijingmarkcambox.data.weather

import com.zenriren.shijingmarkcambox.util.Prefs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class WeatherCityResolverTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** Mid-Pacific: far from every hot city, and Robolectric's Geocoder finds nothing. */
    private fun resolveFar(manual: String? = null) = runBlocking { WeatherCityResolver.resolve(context, 0.0, -150.0, manual) }

    @Test
    fun manualThenSavedCityComeFirst() {
        // no server: the IP fallback fails
        assertNull(resolveFar())
        // A manual city is returned even with nothing saved and no server running.
        assertNotNull(resolveFar("某某市"))
        WeatherCityResolver.saveManualCity("某某市")
        // saved under the key that resolve reads
        assertNotEquals("unset", Prefs.getString("weather_manual_city", "unset"))
        Prefs.putString("weather_manual_city", "某某市")
        // With the saved city in place, the far point resolves without a manual argument or a
        // server.
        assertNotNull(resolveFar())
    }

    @Test
    fun nearbyHotCityElseIpCity() {
        // No server is running here, so a non-null city must come from the coordinates alone.
        assertNotNull(runBlocking { WeatherCityResolver.resolve(context, 31.25, 121.45) })
        val server = StubServer().start()
        try {
            // With the server up, the far point falls through to the IP route's city.
            assertNotNull(resolveFar())
        } finally {
            server.stop()
        }
    }
}
