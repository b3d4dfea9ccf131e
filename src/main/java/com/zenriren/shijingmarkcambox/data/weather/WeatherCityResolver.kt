package com.zenriren.shijingmarkcambox.data.weather

import android.content.Context
import android.location.Geocoder
import com.zenriren.shijingmarkcambox.util.Prefs
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 把坐标解析为「城市名」。
 *
 * 链路：
 * 1. 调用方传入的手动城市名；其次是 SharedPreferences `weather_manual_city` 中保存的城市名
 * 2. `Geocoder.getFromLocation` 反向地理编码（抛异常时视为失败）
 * 3. 内置热门城市坐标表（haversine 距离 < 80km 的最近一项）
 * 4. IP 定位（[WeatherApi.getIpCity]）
 */
object WeatherCityResolver {

    private const val PREF_MANUAL_CITY = "weather_manual_city"

    /** 热门城市表：城市名与（纬度, 经度）；用于就近匹配与名称规整。 */
    private val hotCities: List<Pair<String, Pair<Double, Double>>> = listOf(
        "" to (39.9042 to 116.4074),
        "" to (31.2304 to 121.4737),
        "" to (23.1291 to 113.2644),
        "" to (22.5431 to 114.0579),
        "" to (30.5728 to 104.0668),
        "" to (30.2741 to 120.1551),
        "" to (32.0603 to 118.7969),
        "" to (30.5928 to 114.3055),
        "" to (34.3416 to 108.9398),
        "" to (29.5630 to 106.5516),
        "" to (39.3434 to 117.3616),
        "" to (31.2989 to 120.5853),
        "" to (28.2282 to 112.9388),
        "" to (36.0671 to 120.3826),
        "" to (34.7466 to 113.6254),
        "" to (41.8057 to 123.4315),
        "" to (45.8038 to 126.5349),
        "" to (25.0389 to 102.7183),
        "" to (24.4798 to 118.0894),
        "" to (26.0745 to 119.2965),
    )

    /**
     * 入口：返回城市名；各方式都解析不到时返回 null。
     *
     * @param context 用于 Geocoder。
     * @param lat 纬度。
     * @param lon 经度。
     * @param manualCityName 手动指定的城市名（优先级最高）。
     */
    suspend fun resolve(
        context: Context,
        lat: Double,
        lon: Double,
        manualCityName: String? = null
    ): String? = withContext(Dispatchers.IO) {
        if (!manualCityName.isNullOrBlank()) {
            normalizeCity(manualCityName.trim())?.let { return@withContext it }
        }
        val manualSaved = Prefs.getString(PREF_MANUAL_CITY, "").trim()
        if (manualSaved.isNotEmpty()) {
            normalizeCity(manualSaved)?.let { return@withContext it }
        }

        // 方案 A：Geocoder
        geocoderCity(context, lat, lon)?.let { return@withContext it }

        // 方案 B：内置热门城市坐标最近邻
        nearestHotCity(lat, lon)?.let { return@withContext it }

        // 方案 C：IP 定位
        return@withContext try {
            val resp = WeatherApiClient.api.getIpCity()
            if (resp.ok) {
                val city = resp.data?.city
                normalizeCity(city ?: "")
            } else null
        } catch (e: Throwable) {
            null
        }
    }

    /** 取地址行中「市」字之前的片段（没有「市」时取前 6 个字符），再规整为城市名。 */
    fun cityFromAddressLine(address: String?): String? {
        if (address.isNullOrBlank()) return null
        val idx = address.indexOf('市')
        if (idx > 0) {
            val start = address.lastIndexOfAny(charArrayOf(), idx - 1).let {
                if (it < 0) 0 else it + 1
            }
            return normalizeCity(address.substring(start, idx))
        }
        return normalizeCity(address.take(6))
    }

    /** 把任意文本规整为城市名：去空白、去掉若干后缀，再与热门城市表对齐；过短时返回 null。 */
    private fun normalizeCity(raw: String): String? {
        var s = raw.trim().removeSuffix("").removeSuffix("").removeSuffix("")
        if (s.length < 2) return null
        hotCities.firstOrNull { it.first == s || raw.contains(it.first) }?.let { s = it.first }
        return s
    }

    /** Geocoder 反向地理编码；出错时返回 null 而不抛。 */
    @Suppress("DEPRECATION")
    private fun geocoderCity(context: Context, lat: Double, lon: Double): String? = runCatching {
        val geocoder = Geocoder(context, Locale.CHINA)
        val list = geocoder.getFromLocation(lat, lon, 1)
        if (list.isNullOrEmpty()) return@runCatching null
        val address = list.first()
        (normalizeCity(address.locality ?: "")
            ?: normalizeCity(address.subAdminArea ?: "")
            ?: normalizeCity(address.adminArea ?: ""))
    }.getOrNull()

    /** 两点间的 haversine 球面距离（公里）。 */
    private fun haversineKm(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val r = 6371.0
        val dLat = Math.toRadians(lat2 - lat1)
        val dLng = Math.toRadians(lon2 - lon1)
        val a = kotlin.math.sin(dLat / 2) * kotlin.math.sin(dLat / 2) +
            kotlin.math.cos(Math.toRadians(lat1)) * kotlin.math.cos(Math.toRadians(lat2)) *
            kotlin.math.sin(dLng / 2) * kotlin.math.sin(dLng / 2)
        return r * 2.0 * kotlin.math.atan2(kotlin.math.sqrt(a), kotlin.math.sqrt(1 - a))
    }

    /** 找 haversine 距离 < 80km 的最近热门城市；都不接近时返回 null。 */
    private fun nearestHotCity(lat: Double, lon: Double): String? {
        val matches = hotCities.mapNotNull { (name, coords) ->
            val km = haversineKm(lat, lon, coords.first, coords.second)
            if (km < 80.0) name to km else null
        }
        return matches.minByOrNull { it.second }?.first
    }

    /** 根据城市名返回热门城市表中的坐标；不在表中时返回 null。 */
    fun coordsFor(cityName: String): Pair<Double, Double>? {
        val normalized = normalizeCity(cityName) ?: return null
        return hotCities.firstOrNull { it.first == normalized }?.second
    }

    /** 规整并保存手动指定的城市名。 */
    fun saveManualCity(name: String) {
        val cleaned = normalizeCity(name) ?: return
        Prefs.putString(PREF_MANUAL_CITY, cleaned)
    }
}
