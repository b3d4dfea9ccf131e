/*
 * Defines a fixed set of color filters, each carrying a 20-value color matrix read as four rows of
 * five and an optional set of weather codes. toColorMatrix blends an entry's matrix toward
 * identity by a clamped strength and wraps the result in an Android ColorMatrix. The companion
 * maps a weather code, plus a day or night flag, to one entry. No mutable state is kept outside
 * the entries.
 */
package com.zenriren.shijingmarkcambox.data.filter

import android.graphics.ColorMatrix

/**
 * 9 种天气滤镜
 * 含 4×5 颜色矩阵
 */
enum class WeatherFilter(
    val id: Int,
    val label: String,
    val emoji: String,
    val desc: String,
    val matrix: FloatArray,
    val weatherCodes: Set<Int> = emptySet()
) {
    /**
     * Identity matrix with no weather codes, so recommend never returns it; it is reached only as
     * the fallback in smartRecommend.
     */
    ORIGINAL(0, "原图", "⬜", "不加滤镜",
        floatArrayOf(
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )),

    WARM_GOLDEN(1, "暖金", "☀️", "晴天暖阳金色调",
        floatArrayOf(
            1.12f, 0.04f, 0f, 0f, 18f,
            0.02f, 1.06f, 0.02f, 0f, 10f,
            0f, 0.02f, 0.92f, 0f, -4f,
            0f, 0f, 0f, 1f, 0f
        ), setOf(0, 1)),

    COOL_BLUE(2, "冷蓝", "🌧️", "雨天清冷蓝调",
        floatArrayOf(
            0.9f, 0f, 0.06f, 0f, -6f,
            0f, 0.96f, 0.06f, 0f, 2f,
            0.06f, 0.04f, 1.14f, 0f, 16f,
            0f, 0f, 0f, 1f, 0f
        ), setOf(51, 53, 55, 56, 57, 61, 63, 65, 66, 67, 80, 81, 82, 95, 96, 99)),

    MISTY_GRAY(3, "雾灰", "🌫️", "雾天低饱和灰调",
        floatArrayOf(
            0.88f, 0.06f, 0.06f, 0f, 8f,
            0.06f, 0.88f, 0.06f, 0f, 8f,
            0.06f, 0.06f, 0.88f, 0f, 8f,
            0f, 0f, 0f, 1f, 0f
        ), setOf(45, 48)),

    SNOW_HIGH_KEY(4, "雪白", "❄️", "雪天明亮高调",
        floatArrayOf(
            1.08f, 0.02f, 0.02f, 0f, 22f,
            0.02f, 1.08f, 0.02f, 0f, 22f,
            0.02f, 0.02f, 1.12f, 0f, 26f,
            0f, 0f, 0f, 1f, 0f
        ), setOf(71, 73, 75, 77, 85, 86)),

    /**
     * Has no weather codes, so it is chosen only when smartRecommend gets isNight set to true.
     */
    NIGHT_MOODY(5, "夜幕", "🌙", "夜景深邃暗调",
        floatArrayOf(
            0.82f, 0f, 0.08f, 0f, -12f,
            0f, 0.82f, 0.1f, 0f, -8f,
            0.1f, 0.04f, 1.06f, 0f, 12f,
            0f, 0f, 0f, 1f, 0f
        )),

    VINTAGE_FILM(6, "胶片", "📷", "复古胶片暖棕调",
        floatArrayOf(
            1.06f, 0.08f, 0.02f, 0f, 12f,
            0.04f, 0.98f, 0.04f, 0f, 6f,
            0.02f, 0.06f, 0.84f, 0f, -6f,
            0f, 0f, 0f, 1f, 0f
        )),

    JAPANESE_FRESH(7, "日系", "🌸", "日系清新淡彩",
        floatArrayOf(
            0.94f, 0.04f, 0.04f, 0f, 16f,
            0.04f, 0.98f, 0.04f, 0f, 18f,
            0.04f, 0.04f, 0.96f, 0f, 14f,
            0f, 0f, 0f, 1f, 0f
        )),

    CYBER_NEON(8, "霓虹", "💜", "赛博霓虹高饱和",
        floatArrayOf(
            1.18f, -0.06f, 0.1f, 0f, 6f,
            -0.04f, 1.1f, 0.08f, 0f, -4f,
            0.12f, -0.04f, 1.22f, 0f, 22f,
            0f, 0f, 0f, 1f, 0f
        ));

    /** 预览色（ARGB） */
    val previewArgb: Long
        get() = when (this) {
            ORIGINAL -> 4293455092L
            WARM_GOLDEN -> 4294297451L
            COOL_BLUE -> 4285243348L
            MISTY_GRAY -> 4289377218L
            SNOW_HIGH_KEY -> 4293981951L
            NIGHT_MOODY -> 4283059832L
            VINTAGE_FILM -> 4291404414L
            JAPANESE_FRESH -> 4294498792L
            CYBER_NEON -> 4290276607L
        }

    /**
     * 转为 Android ColorMatrix
     * @param strength 0.0~1.0 滤镜强度，1.0=满强度
     */
    fun toColorMatrix(strength: Float = 1f): ColorMatrix {
        // Out-of-range input is clamped, so 1.5 acts as 1.0 and -0.2 acts as 0.
        val str = strength.coerceIn(0f, 1f)
        // Both cases yield the identity matrix without reading the entry's own matrix.
        if (str <= 0f || this == ORIGINAL) return ColorMatrix() // 无效果

        // 对原始矩阵进行 lerp：identity + (matrix - identity) * str
        val identity = floatArrayOf(
            1f, 0f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f, 0f,
            0f, 0f, 1f, 0f, 0f,
            0f, 0f, 0f, 1f, 0f
        )
        // Linear blend per element, so strength 0 gives identity and strength 1 gives the stored
        // matrix. For WARM_GOLDEN at 0.5, red gain becomes 1 + 0.12 × 0.5 = 1.06 and red offset
        // becomes 0 + 18 × 0.5 = 9.
        val lerped = FloatArray(20) { i ->
            identity[i] + (matrix[i] - identity[i]) * str
        }
        return ColorMatrix(lerped)
    }

    /**
     * recommend returns the first entry in declaration order whose set holds the code, or null if
     * none does. The four non-empty sets share no code, so order does not change the result.
     */
    companion object {
        /** 天气码匹配滤镜 */
        fun recommend(weatherCode: Int): WeatherFilter? =
            entries.find { it.weatherCodes.contains(weatherCode) }

        /** 智能推荐：考虑天气+日夜 */
        fun smartRecommend(weatherCode: Int, isNight: Boolean): WeatherFilter {
            if (isNight) return NIGHT_MOODY
            // An unmatched code falls back to ORIGINAL, so the result is never null.
            return recommend(weatherCode) ?: ORIGINAL
        }
    }
}
