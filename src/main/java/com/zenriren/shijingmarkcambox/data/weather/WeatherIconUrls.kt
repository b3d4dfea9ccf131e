package com.zenriren.shijingmarkcambox.data.weather

/**
 * 将接口返回的图片地址 / 天气代码转为可用的绝对 URL。
 */
object WeatherIconUrls {

    /**
     * @param picUrl 以 http 开头时直接使用（http:// 换成 https://）
     * @param iconCode picUrl 不可用时据此拼白天图标地址
     * @return 图片地址；都不可用时返回 null
     */
    fun fromPicOrIcon(picUrl: String?, iconCode: String?): String? {
        val p = picUrl?.trim().orEmpty()
        if (p.startsWith("http")) {
            return p.replace("http://", "https://")
        }
        return fromIconCode(iconCode)
    }

    /** 按天气代码拼白天 .png 图标地址；代码为空时返回 null。 */
    fun fromIconCode(iconCode: String?): String? {
        val code = iconCode?.trim().orEmpty()
        if (code.isEmpty()) return null
        return "${DAY_CDN}${code}.png"
    }

    private const val DAY_CDN: String = "https://app1.showapi.com/weather/icon/day/"
}
