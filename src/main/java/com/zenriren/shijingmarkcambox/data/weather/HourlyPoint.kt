package com.zenriren.shijingmarkcambox.data.weather

/** 当天某一小时的气温。 */
data class HourlyPoint(val hour: Int, val temp: Double)
