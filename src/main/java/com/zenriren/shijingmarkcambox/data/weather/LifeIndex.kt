package com.zenriren.shijingmarkcambox.data.weather

data class LifeIndex(
    val dressing: String,
    val uv: String,
    val carWash: String,
    val morningRun: String,
) {
    companion object {
        fun calc(current: CurrentWeather, hasPrecip24h: Boolean): LifeIndex {
            val t = current.apparentTemperature
            val dress = when {
                t < 0 -> ""
                t < 10 -> ""
                t < 20 -> ""
                else -> ""
            }

            val uv = when (current.weatherCode) {
                0 -> ""
                1 -> ""
                else -> ""
            }

            val wash = if (hasPrecip24h) "" else ""

            val run = when {
                current.weatherCode >= 95 -> ""
                current.weatherCode in 61..67 || current.weatherCode in 80..82 -> ""
                current.weatherCode in 71..86 -> ""
                current.windSpeed > 20.0 || current.apparentTemperature > 32.0 -> ""
                else -> ""
            }
            return LifeIndex(dress, uv, wash, run)
        }
    }

    override fun toString() =
        "$dressing$uv$carWash$morningRun"
}
