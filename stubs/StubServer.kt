/*
 * Stand-in server for this machine, in place of the app's backend and of Open-Meteo:
 * - backend sign-in: user/sendSmsCode, user/login, user/info, user/deactivate;
 * - backend weather: weather/getIp (city from the setting stub.ip.city), weather/now,
 *   weather/day15, weather/hour24, each derived from the `city` query;
 * - Open-Meteo's /v1/forecast, computed from latitude, longitude, timezone, past_days
 *   and forecast_days.
 * Every answer is computed from the request. Port: the setting stub.port (default 8765).
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.ZoneId
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.abs
import kotlin.math.sin

/**
 * Answers the backend user and weather routes and Open-Meteo's forecast route, listening on the
 * loopback address only. Every request it answers gets HTTP 200 with JSON. Its forecast values
 * follow from latitude, longitude and the date, not from weather data as Open-Meteo's do.
 */
class StubServer(port: Int = System.getProperty("stub.port", "8765").toInt()) {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    private val gson = Gson()
    /** token -> phone of the signed-in users. */
    private val tokens = ConcurrentHashMap<String, String>()

    init {
        route("/v1/forecast") { ex -> forecast(query(ex)) }
        route("/user/sendSmsCode") { ex ->
            val phone = body(ex)["mobile"]?.asString.orEmpty()
            if (phone.isBlank()) fail("手机号为空") else ok(null)
        }
        route("/user/login") { ex -> login(body(ex)) }
        route("/user/info") { ex ->
            val phone = tokens[ex.requestHeaders.getFirst("header-token").orEmpty()]
            if (phone == null) fail("未登录")
            // a new user: the number under "phone", no nickname yet
            else ok(mapOf("userId" to abs(phone.hashCode().toLong()), "phone" to phone))
        }
        route("/user/deactivate") { ex ->
            if (tokens.remove(ex.requestHeaders.getFirst("header-token").orEmpty()) == null) fail("未登录")
            else ok(null)
        }
        route("/weather/getIp") { _ -> ok(mapOf("city" to System.getProperty("stub.ip.city", "本地"))) }
        route("/weather/now") { ex ->
            val seed = citySeed(query(ex))
            val icon = iconCode(seed)
            ok(mapOf(
                "temperature" to "${seed % 35}",
                "weather" to WEATHER_TEXT[seed % WEATHER_TEXT.size],
                "weatherCode" to icon,
                "picUrl" to "http://${ex.requestHeaders.getFirst("Host")}/weather/icon/$icon.png",
            ))
        }
        route("/weather/day15") { ex ->
            val seed = citySeed(query(ex))
            ok((0 until 15).map { i ->
                val max = 18 + (seed + i) % 12
                mapOf(
                    "date" to LocalDate.now().plusDays(i.toLong()).toString(),
                    "maxTemperature" to "$max",
                    "minTemperature" to "${max - 8}",
                    "weatherCode" to iconCode(seed + i),
                )
            })
        }
        route("/weather/hour24") { ex ->
            val seed = citySeed(query(ex))
            val start = LocalDateTime.now().withMinute(0).withSecond(0).withNano(0)
            ok((0 until 24).map { i ->
                mapOf(
                    "time" to start.plusHours(i.toLong()).toString(),
                    "temperature" to "${(seed % 20) + 8 + (i % 6)}",
                    "weatherCode" to iconCode(seed + i / 6),
                )
            })
        }
    }

    fun start(): StubServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun route(path: String, handler: (HttpExchange) -> Any) {
        server.createContext(path) { ex ->
            val bytes = gson.toJson(handler(ex)).toByteArray()
            ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    private fun query(ex: HttpExchange): Map<String, String> =
        ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }

    private fun body(ex: HttpExchange): JsonObject =
        gson.fromJson(ex.requestBody.bufferedReader().readText(), JsonObject::class.java) ?: JsonObject()

    private fun ok(data: Any?) = mapOf("code" to 1, "msg" to "", "data" to data)

    private fun fail(msg: String) = mapOf("code" to 0, "msg" to msg)

    private fun login(req: JsonObject): Any {
        val phone = req["mobile"]?.asString.orEmpty()
        if (phone.isBlank()) return fail("手机号为空")
        if (!Regex("\\d{4,6}").matches(req["code"]?.asString.orEmpty())) return fail("验证码错误")
        val token = UUID.randomUUID().toString()
        tokens[token] = phone
        return ok(mapOf("accessToken" to token, "token" to token))
    }

    private fun citySeed(q: Map<String, String>) = q["city"].orEmpty().sumOf { it.code }

    private fun iconCode(seed: Int) = "%02d".format(seed % 10)

    /** Open-Meteo's reply: current, hourly and daily blocks for the asked days around today. */
    private fun forecast(q: Map<String, String>): Any {
        // A request without latitude or longitude throws here, so the exchange closes with no JSON
        // reply, while Open-Meteo answers such a request with HTTP 400 and a reason.
        val lat = q["latitude"]!!.toDouble()
        val lon = q["longitude"]!!.toDouble()
        val zone = ZoneId.of(q["timezone"] ?: "UTC")
        val today = LocalDate.now(zone)
        val days = (-(q["past_days"] ?: "0").toLong() until (q["forecast_days"] ?: "7").toLong())
            .map { today.plusDays(it) }
        val base = 28 - abs(lat) * 0.4
        fun code(day: LocalDate) = WMO_CODES[abs((lat * 10 + lon * 10).toInt() + day.dayOfYear) % WMO_CODES.size]
        fun max(day: LocalDate) = round1(base + 5 + day.dayOfYear % 4)
        fun min(day: LocalDate) = round1(base - 5 + day.dayOfYear % 3)
        fun temp(day: LocalDate, hour: Int) =
            round1(min(day) + (max(day) - min(day)) * (1 + sin((hour - 9) * Math.PI / 12)) / 2)
        val hours = days.flatMap { day -> (0 until 24).map { day to it } }
        val hour = LocalDateTime.now(zone).hour
        return mapOf(
            "latitude" to lat,
            "longitude" to lon,
            "timezone" to zone.id,
            "current" to mapOf(
                "time" to LocalDateTime.now(zone).withSecond(0).withNano(0).toString(),
                "temperature_2m" to temp(today, hour),
                "relative_humidity_2m" to 40 + abs(lon.toInt()) % 50,
                "apparent_temperature" to round1(temp(today, hour) - 1.5),
                "weather_code" to code(today),
                "wind_speed_10m" to round1(abs(lat - lon) % 20),
                "wind_direction_10m" to abs(lon * 3).toInt() % 360,
                "surface_pressure" to round1(1013 - abs(lat) * 0.2),
            ),
            "hourly" to mapOf(
                "time" to hours.map { (day, h) -> "%sT%02d:00".format(day, h) },
                "temperature_2m" to hours.map { (day, h) -> temp(day, h) },
                "precipitation_probability" to hours.map { (day, _) -> if (code(day) >= 51) 70 else 10 },
            ),
            "daily" to mapOf(
                "time" to days.map { it.toString() },
                "temperature_2m_max" to days.map { max(it) },
                "temperature_2m_min" to days.map { min(it) },
                "sunrise" to days.map { "${it}T06:${10 + it.dayOfMonth}" },
                "sunset" to days.map { "${it}T18:${10 + it.dayOfMonth}" },
                "weather_code" to days.map { code(it) },
            ),
        )
    }

    private fun round1(x: Double) = Math.round(x * 10) / 10.0

    private companion object {
        /**
         * Weather codes come only from these nine, so drizzle, freezing rain, heavy rain, snow
         * showers and other codes Open-Meteo can return never appear.
         */
        val WMO_CODES = listOf(0, 1, 2, 3, 45, 61, 71, 80, 95)
        val WEATHER_TEXT = listOf("晴", "多云", "阴", "小雨", "中雨", "雷阵雨", "小雪", "雾", "霾", "大风")
    }
}

fun main() {
    val server = StubServer().start()
    println("stub server on 127.0.0.1:${System.getProperty("stub.port", "8765")}")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
}
