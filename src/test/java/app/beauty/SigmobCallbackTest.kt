/*
 * Checks that each SigmobCallback kind, picked by the constructor number, forwards its call to a
 * different Sigmob SDK helper. The test reads each helper's recorded last value back to see which
 * one was reached.
 */
package app.beauty

import android.view.View
import com.sigmob.sdk.Sigmob
import com.sigmob.sdk.nativead.z
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SigmobCallbackTest {
    @Test
    fun eachKindCallsItsSigmobHelper() {
        val a = Any()
        val b = Any()
        // Kind 2 stores its extra on Sigmob, while kind 0 stores it on the splash helper, so the
        // two values land in different places.
        SigmobCallback(2).onAddExtra(a)
        SigmobCallback(0).onAddExtra(b)
        assertSame(a, Sigmob.lastExtra)
        assertSame(b, com.sigmob.sdk.splash.f.lastExtra)

        val mraid = com.sigmob.sdk.mraid.v()
        val common = com.sigmob.sdk.base.common.v()
        // Kinds 3 and 2 both reach z but record different call names, "u" and "t"; only the kind-2
        // call is checked for the views it passed on.
        SigmobCallback(3).onReady(mraid, common)
        assertEquals("u", z.lastCall)
        SigmobCallback(2).onReady(mraid, common)
        assertEquals("t", z.lastCall)
        assertSame(mraid, z.lastMraidView)
        assertSame(common, z.lastCommonView)

        SigmobCallback(1).onUpdate(true)
        assertTrue(Sigmob.updateFlag)

        val view = View(RuntimeEnvironment.getApplication())
        view.isFocusableInTouchMode = true
        // run gives false before the view takes focus and true after requestFocus, which succeeds
        // because the view was made focusable in touch mode.
        assertFalse(SigmobCallback(0).run(view))
        view.requestFocus()
        assertTrue(SigmobCallback(0).run(view))
    }
}
