/*
 * Fetches 31.23, 121.47 from the local server's forecast route through one OpenMeteoSource and
 * checks its cache. A first fetch must give seven daily entries starting today plus seven history
 * entries and must be cached. With the server down the cache must still be served, even when its
 * fetchedAt is 0, and with nothing cached the fetch must throw WeatherFetchException. A forced
 * fetch must get a newer fetchedAt.
 */
package com.zenriren.shijingmarkcambox.data.weather

import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.StubServer

@RunWith(RobolectricTestRunner::class)
class OpenMeteoSourceTest {
    private var server: StubServer? = null
    /**
     * Built on first use inside a test, once per test instance.
     */
    private val source by lazy { OpenMeteoSource(RuntimeEnvironment.getApplication()) }

    @Before fun startServer() { server = StubServer().start() }

    @After fun stopServer() { server?.stop(); server = null }

    private fun fetch(force: Boolean = false) = runBlocking { source.fetch(31.23, 121.47, force) }

    @Test
    fun fetchGivesSevenComingDaysAndServesTheCacheOffline() {
        val first = fetch()
        assertEquals(7, first.daily.size)
        assertEquals(LocalDate.now().toString(), first.daily[0].date)
        assertEquals(7, first.history.size)
        assertNotNull(source.cache.read(31.23, 121.47))

        stopServer()
        val started = System.nanoTime()
        assertEquals(first, fetch())
        // The one-second limit means the cached bundle must come back without long network waits
        // while the server is down.
        assertTrue("served without retries", System.nanoTime() - started < 1_000_000_000L)
    }

    @Test
    fun forceRefetches() {
        val first = fetch()
        // The 5 ms pause gives the millisecond timestamp time to move, so a strictly newer
        // fetchedAt can be required.
        Thread.sleep(5)
        assertTrue(fetch(force = true).fetchedAt > first.fetchedAt)
    }

    @Test
    fun serverDownReturnsAnOldCacheStale() {
        // fetchedAt 0 makes the cached entry as old as it can be, yet with the server down the
        // same bundle is expected back instead of an error.
        val old = fetch().copy(fetchedAt = 0L)
        source.cache.write(old, 31.23, 121.47)
        stopServer()
        assertEquals(old, fetch())
    }

    @Test
    fun serverDownWithNothingCachedThrows() {
        stopServer()
        assertThrows(WeatherFetchException::class.java) { fetch() }
    }
}
