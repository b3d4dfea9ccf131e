package com.zenriren.shijingmarkcambox.data.weather

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonObject

class WeatherCache(private val context: Context) {
    private val fileName = "weather_cache.json"
    private val ttlMs = 30 * 60 * 1000L
    private val schemaVersion = 3

    private fun coordKey(lat: Double, lon: Double) = "".format(lat, lon)

    fun read(lat: Double = 0.0, lon: Double = 0.0): WeatherBundle? {
        val file = context.filesDir.resolve(fileName)
        if (!file.exists()) return null
        return try {
            val text = file.readText()
            val obj = Gson().fromJson(text, JsonObject::class.java) ?: return null
            val ver = obj.get("schemaVersion")?.asInt
            if (ver != schemaVersion) return null
            val ck = obj.get("coordKey")?.asString
            if (ck != coordKey(lat, lon)) return null
            val bundle = Gson().fromJson(text, WeatherBundle::class.java) ?: return null
            if (bundle.hourly.isEmpty()) return null
            if (System.currentTimeMillis() - bundle.fetchedAt > ttlMs) return null
            bundle
        } catch (_: Exception) {
            null
        }
    }

    fun readStale(): WeatherBundle? {
        val file = context.filesDir.resolve(fileName)
        if (!file.exists()) return null
        return try {
            val obj = Gson().fromJson(file.readText(), JsonObject::class.java) ?: return null
            val ver = obj.get("schemaVersion")?.asInt
            if (ver != schemaVersion) return null
            Gson().fromJson(file.readText(), WeatherBundle::class.java)
        } catch (_: Exception) {
            null
        }
    }

    fun write(bundle: WeatherBundle, lat: Double = 0.0, lon: Double = 0.0) {
        try {
            val obj = JsonObject().apply {
                addProperty("schemaVersion", schemaVersion)
                addProperty("coordKey", coordKey(lat, lon))
            }
            // Bundle fields are stored at the top level next to the cache metadata
            val bundleObj = Gson().toJsonTree(bundle).asJsonObject
            for (key in bundleObj.keySet()) {
                obj.add(key, bundleObj.get(key))
            }
            val file = context.filesDir.resolve(fileName)
            file.writeText(obj.toString())
        } catch (_: Exception) {
        }
    }

    fun clear() {
        context.filesDir.resolve(fileName).delete()
    }
}
