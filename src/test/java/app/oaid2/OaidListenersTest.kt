/*
 * Checks under Robolectric that the id and limit listeners take a value only from result code 0
 * with a non-null Bundle. Codes 1 and 2 and a null Bundle all leave the earlier value, so the id
 * stays "id-1" and the limit flag stays true.
 */
package app.oaid2

import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OaidListenersTest {
    @Test
    fun onlySuccessWithBundleSetsTheValue() {
        val ok = Bundle().apply { putString("oa_id_flag", "id-1"); putBoolean("oa_id_limit_state", true) }
        val other = Bundle().apply { putString("oa_id_flag", "id-2"); putBoolean("oa_id_limit_state", false) }
        val id = OaidIdListener()
        val limit = OaidLimitListener()
        limit.onResult(1, ok)
        assertFalse(limit.limited)
        id.onResult(0, ok)
        limit.onResult(0, ok)
        id.onResult(2, other)
        id.onResult(0, null)
        limit.onResult(0, null)
        assertEquals("id-1", id.oaid)
        assertTrue(limit.limited)
    }
}
