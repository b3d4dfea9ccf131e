package com.zenriren.shijingmarkcambox.data.trip

/** 行程中的一个拍摄点位。 */
data class TripSpot(val name: String, val lat: Double, val lng: Double)
