/*
 * Exercises LocationProvider under Robolectric, feeding locations through the shadow
 * LocationManager, granting permission through the shadow application, and replacing Geocoder with
 * a shadow that returns one address whose locality each test sets. The tests expect that no fix is
 * taken without permission, that the last fix stays after stop while later locations are ignored,
 * and that addressFor repeats its first answer for the same coordinates.
 */
package com.zenriren.shijingmarkcambox.data.location

import android.Manifest
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import java.util.Locale
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The shadow replaces Geocoder.getFromLocation for every test in this class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LocationProviderTest.OneLineGeocoder::class])
class LocationProviderTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Each fed location has the current time, so it counts as recent, and only the latitude
     * varies; idling the main looper delivers the update before the test asserts.
     */
    private fun feed(lat: Double) {
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = 120.0
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Stops updates after every test, so a listener started in one test does not receive locations
     * fed by the next.
     */
    @After fun stop() = LocationProvider.stop()

    @Test
    fun startWithoutPermissionTakesNoFix() {
        LocationProvider.start(app)
        feed(1.5)
        // assertNotEquals is used because the fix may be null or left over from an earlier test;
        // only the fed value 1.5 must not appear.
        assertNotEquals(1.5, LocationProvider.fix?.lat)
    }

    @Test
    fun fixIsFreshUntilStopped() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        LocationProvider.start(app)
        feed(30.0)
        assertTrue(LocationProvider.isFresh())
        LocationProvider.stop()
        feed(31.0)
        // The fix is still 30.0 after stop, so the 31.0 fed afterwards was not taken.
        assertEquals(30.0, LocationProvider.fix!!.lat, 0.0)
    }

    @Test
    fun addressForReturnsTheCachedLine() = runBlocking {
        OneLineGeocoder.locality = "杭州市"
        assertEquals("杭州市", LocationProvider.addressFor(30.26, 120.15))
        OneLineGeocoder.locality = "上海市"
        // The geocoder now answers 上海市, yet the first result for these coordinates comes back.
        assertEquals("杭州市", LocationProvider.addressFor(30.26, 120.15))
    }

    /** A Geocoder that finds one address with the given locality. */
    @Implements(Geocoder::class)
    class OneLineGeocoder {
        /**
         * Ignores its arguments and always returns exactly one address.
         */
        @Implementation
        fun getFromLocation(latitude: Double, longitude: Double, maxResults: Int): List<Address> =
            listOf(Address(Locale.CHINA).apply { locality = OneLineGeocoder.locality })

        companion object {
            // Shared by every instance and never reset between tests.
            var locality = ""
        }
    }
}
