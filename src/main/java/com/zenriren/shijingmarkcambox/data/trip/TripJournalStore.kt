/*
 * Keeps all trips as one JSON array in the app's files directory; markSynced loads the whole list,
 * swaps in the one changed trip and rewrites the whole file.
 */
package com.zenriren.shijingmarkcambox.data.trip

import android.content.Context
import com.google.gson.Gson

/**
 * 旅拍行程的本地存储：以 JSON 文件保存在应用的 files 目录。
 */
class TripJournalStore(private val context: Context) {
    private val fileName = "trip_journals.json"
    private val gson = Gson()

    fun loadAll(): List<TripJournal> {
        val file = context.filesDir.resolve(fileName)
        if (!file.exists()) return emptyList()
        // A missing file or a JSON null gives an empty list; malformed JSON makes Gson throw from
        // loadAll.
        return gson.fromJson(file.readText(), Array<TripJournal>::class.java)?.toList() ?: emptyList()
    }

    /** 标记为已同步并写盘，返回更新后的行程；找不到或写盘失败时返回 null。 */
    fun markSynced(id: String, receipt: String, ts: Long): TripJournal? = runCatching {
        val trips = loadAll()
        // An unknown id returns null from markSynced at once, before the file is touched.
        val updated = trips.firstOrNull { it.id == id }
            ?.copy(syncState = SyncState.SYNCED, syncReceiptId = receipt, syncedAt = ts)
            ?: return null
        val file = context.filesDir.resolve(fileName)
        file.writeText(gson.toJson(trips.map { if (it.id == id) updated else it }))
        updated
    }.getOrNull()
}
