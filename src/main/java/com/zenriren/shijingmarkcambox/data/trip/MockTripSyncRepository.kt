package com.zenriren.shijingmarkcambox.data.trip

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.delay

/**
 * 本地 mock 同步仓库。
 *
 * - 不访问任何服务端 / 网络，仅模拟一段异步延迟，然后写入一个回执号
 */
class MockTripSyncRepository(
    private val store: TripJournalStore,
    private val delayMs: Long = 450L,
    private val nowProvider: () -> Long = { System.currentTimeMillis() },
) {

    /** 同步操作：模拟延迟后写入回执号，返回更新后的行程 */
    suspend fun syncTrip(tripId: String): Result<TripJournal> {
        delay(delayMs)
        if (store.loadAll().none { it.id == tripId }) {
            return Result.failure(IllegalArgumentException("未找到对应旅拍行程: $tripId"))
        }
        val ts = nowProvider()
        val stamp = SimpleDateFormat("", Locale.US).format(Date(ts))
        // 回执号 = 时间戳 + 4 位随机大写后缀
        val suffix = UUID.randomUUID().toString().replace("-", "").take(4).uppercase(Locale.US)
        val receipt = "$stamp-$suffix"
        val updated = store.markSynced(tripId, receipt, ts)
            ?: return Result.failure(IllegalStateException("同步写盘失败"))
        return Result.success(updated)
    }
}
