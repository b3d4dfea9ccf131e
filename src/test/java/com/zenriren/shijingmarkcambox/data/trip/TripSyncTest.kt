/*
 * Seeds trip_journals.json with the single trip t1 before each test, then drives
 * MockTripSyncRepository over a TripJournalStore. A known id must come back SYNCED with the
 * clock's timestamp and a non-blank receipt, and the file must then hold exactly that trip. An
 * unknown id must fail with IllegalArgumentException and leave the file text unchanged.
 */
package com.zenriren.shijingmarkcambox.data.trip

import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TripSyncTest {
    private val context get() = RuntimeEnvironment.getApplication()
    private val file get() = context.filesDir.resolve("trip_journals.json")

    @Before
    fun storeTrip() {
        val trip = TripJournal("t1", "西湖", "杭州", "2026-05-01", "2026-05-02", "春游", listOf(TripSpot("断桥", 30.26, 120.15)))
        file.writeText(Gson().toJson(listOf(trip)))
    }

    @Test
    fun syncMarksTheStoredTripSyncedOnDisk() = runBlocking {
        // The lambda fixes the time that syncedAt must equal, so the assertion does not depend on
        // the real clock.
        val synced = MockTripSyncRepository(TripJournalStore(context), 0L) { 1_700_000_000_000L }
            .syncTrip("t1").getOrThrow()
        assertEquals(SyncState.SYNCED, synced.syncState)
        assertEquals(1_700_000_000_000L, synced.syncedAt)
        assertTrue(synced.syncReceiptId!!.isNotBlank())
        // A new store reads the file again, so this checks what was written to disk, not an object
        // kept in memory.
        assertEquals(listOf(synced), TripJournalStore(context).loadAll())
    }

    @Test
    fun unknownTripFailsAndLeavesTheFile() = runBlocking {
        val before = file.readText()
        val result = MockTripSyncRepository(TripJournalStore(context), 0L).syncTrip("nope")
        assertTrue(result.exceptionOrNull() is IllegalArgumentException)
        // Compares the raw text, so even a rewrite with the same trips would fail this check.
        assertEquals(before, file.readText())
    }
}
