package com.zenriren.shijingmarkcambox.data.trip

import com.zenriren.shijingmarkcambox.data.watermark.WatermarkStyle

/**
 * 一段完整的旅拍行程，包含基础信息、拍摄点位、推荐参数与同步状态。
 */
data class TripJournal(
    val id: String,
    val title: String,
    val city: String,
    val startDate: String,
    val endDate: String,
    val theme: String,
    val spots: List<TripSpot> = emptyList(),
    val attachedPhotos: List<String> = emptyList(),
    val recommendedFilter: String = "WARM_GOLDEN",
    val recommendedStyle: Int = WatermarkStyle.SUN_ARC.id,
    val syncState: SyncState = SyncState.PENDING,
    val syncReceiptId: String? = null,
    val syncedAt: Long? = null,
)
