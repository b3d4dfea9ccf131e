package com.zenriren.shijingmarkcambox.data.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import androidx.core.content.ContextCompat
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 定位 + 逆地理。
 */
object LocationProvider {

    data class Fix(val lat: Double, val lng: Double, val accuracyM: Double, val millis: Long)

    @Volatile
    var fix: Fix? = null
        private set

    private var lm: LocationManager? = null
    private var listener: LocationListener? = null
    private var running = false
    @Volatile private var appContext: Context? = null

    /** 鮮度上限：超過即視為無 fix。 */
    private const val STALE_MS = 60_000L

    private val addressCache = ConcurrentHashMap<String, String>()

    fun attach(context: Context) { appContext = context.applicationContext }

    fun hasPermission(context: Context): Boolean =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED

    /** 目前是否有「未陳舊」的 fix（60 秒內）。 */
    fun isFresh(): Boolean =
        (fix?.let { System.currentTimeMillis() - it.millis <= STALE_MS } ?: false)

    @SuppressLint("MissingPermission")
    @Synchronized
    fun start(context: Context) {
        if (running) return
        if (!hasPermission(context)) return
        val mgr = context.applicationContext
            .getSystemService(Context.LOCATION_SERVICE) as? LocationManager ?: return
        lm = mgr

        val l = object : LocationListener {
            override fun onLocationChanged(location: Location) {
                // 以接收當下的時間作為鮮度時間
                fix = Fix(
                    location.latitude,
                    location.longitude,
                    location.accuracy.toDouble(),
                    System.currentTimeMillis(),
                )
            }
            @Deprecated("Deprecated in Java")
            override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}
            override fun onProviderEnabled(provider: String) {}
            override fun onProviderDisabled(provider: String) {}
        }
        listener = l

        // 嘗試用 getLastKnownLocation 取得快取定位
        runCatching {
            val best = listOf(
                LocationManager.GPS_PROVIDER,
                LocationManager.NETWORK_PROVIDER,
                LocationManager.PASSIVE_PROVIDER,
            )
                .mapNotNull { p -> runCatching { mgr.getLastKnownLocation(p) }.getOrNull() }
                .maxByOrNull { it.time }
            if (best != null) {
                // 快取定位以其自身的時間為准；鮮度由 isFresh() 判斷
                fix = Fix(best.latitude, best.longitude, best.accuracy.toDouble(), best.time)
            }
        }
        runCatching {
            mgr.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000L, 0f, l, Looper.getMainLooper(),
            )
        }
        runCatching {
            mgr.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER, 2000L, 0f, l, Looper.getMainLooper(),
            )
        }
        running = true
    }

    @Synchronized
    fun stop() {
        val mgr = lm
        val l = listener
        if (mgr != null && l != null) {
            runCatching { mgr.removeUpdates(l) }
        }
        listener = null
        running = false
    }

    /**
     * 非同步逆地理，結果會 cache。永不 throw。
     */
    suspend fun addressFor(lat: Double, lng: Double): String? {
        val key = String.format(Locale.US, "", lat, lng)
        addressCache[key]?.let { cached -> return cached.takeIf { it.isNotBlank() } }
        val ctx = appContext ?: return null
        val result = withContext(Dispatchers.IO) {
            withTimeoutOrNull(4000L) {
                runCatching {
                    @Suppress("DEPRECATION")
                    val geocoder = Geocoder(ctx, Locale.CHINA)
                    val list = geocoder.getFromLocation(lat, lng, 1)
                    val addr = list?.firstOrNull() ?: return@runCatching null
                    val sb = StringBuilder()
                    addr.locality?.let { sb.append(it) }
                    addr.subLocality?.let { if (it != addr.locality) sb.append(it) }
                    addr.thoroughfare?.let { sb.append(it) }
                    addr.subThoroughfare?.let { sb.append(it) }
                    val line = sb.toString().ifBlank { addr.getAddressLine(0) ?: "" }
                    line.takeIf { it.isNotBlank() }
                }.getOrNull()
            }
        }
        result?.let { addressCache[key] = it }
        return result
    }
}
