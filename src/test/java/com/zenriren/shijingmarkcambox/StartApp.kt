/*
 * Start runner (the README's start command): runs the app under Robolectric, its host here.
 * It starts the stubs/ server, launches MainActivity with the location permission granted,
 * feeds the fix given as -Dlat and -Dlon, and prints the screen's text.
 */
package com.zenriren.shijingmarkcambox

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer().start()
        try {
            println(showWeather(System.getProperty("lat").toDouble(), System.getProperty("lon").toDouble()))
        } finally {
            server.stop()
        }
    }
}

/** Launches MainActivity with the permission, feeds a fix, waits for the weather and returns the screen's text. */
fun showWeather(lat: Double, lon: Double): String {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    try {
        val fix = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lon
            time = System.currentTimeMillis()
        }
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(fix)
        val content = controller.get().findViewById<ViewGroup>(android.R.id.content)!!
        val text = (content.getChildAt(0) as ViewGroup).getChildAt(0) as TextView
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (text.text.toString() != "定位中…") return text.text.toString()
            Thread.sleep(50)
        }
        return text.text.toString()
    } finally {
        controller.pause().stop().destroy()
    }
}
