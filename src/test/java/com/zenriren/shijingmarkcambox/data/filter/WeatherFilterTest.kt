/*
 * Checks how filters are picked from WMO weather codes and the night flag, and how a filter's
 * colour matrix is scaled by a strength value.
 */
package com.zenriren.shijingmarkcambox.data.filter

import android.graphics.ColorMatrix
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeatherFilterTest {
    @Test
    fun recommendByCodeAndNightFirst() {
        assertEquals(WeatherFilter.COOL_BLUE, WeatherFilter.recommend(61))
        // Code 2 has no code-based filter, so smartRecommend falls back to ORIGINAL for it by day.
        assertNull(WeatherFilter.recommend(2))
        assertEquals(WeatherFilter.ORIGINAL, WeatherFilter.smartRecommend(2, false))
        assertEquals(WeatherFilter.WARM_GOLDEN, WeatherFilter.smartRecommend(0, false))
        // At night NIGHT_MOODY wins even for clear code 0, which gives WARM_GOLDEN by day.
        assertEquals(WeatherFilter.NIGHT_MOODY, WeatherFilter.smartRecommend(0, true))
    }

    @Test
    fun colorMatrixStrengthIsClamped() {
        val warm = WeatherFilter.WARM_GOLDEN
        // A strength above 1 gives the filter's full matrix, and a strength below 0 gives the
        // identity matrix.
        assertArrayEquals(warm.matrix, warm.toColorMatrix(1.5f).array, 1e-6f)
        assertArrayEquals(ColorMatrix().array, warm.toColorMatrix(-0.2f).array, 0f)
        val half = warm.toColorMatrix(0.5f).array
        // Index 0 is the red scale and index 4 the red offset of the 4x5 ColorMatrix; 1.06 and 9
        // are the values expected at strength 0.5.
        assertEquals(1.06f, half[0], 1e-6f)
        assertEquals(9f, half[4], 1e-6f)
    }
}
