/*
 * Checks that the alive-preview view factory is registered, keeps the view it created last, and
 * that a disposed view leaves later method calls unanswered. It also shows that a deferred
 * liveness task answers its result only once, however often it runs.
 */
package app.alive

import com.galnorex.game.ren.xing_liao.AppHarness
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AliveViewTest {
    @Test
    fun previewViewIsRegisteredAndShowsItsLayout() {
        AppHarness.reset()
        val h = AppHarness()
        val factory = h.activity.flutterEngine.platformViewsController.registry.getFactory("app.xingliao/alive_preview") as AliveViewFactory
        factory.create(h.activity, 1, mapOf("mode" to 1))
        // The second create, with null arguments, replaces the first as the factory's current
        // view.
        val view = factory.create(h.activity, 2, null) as AliveView
        assertSame(view, factory.view)
        assertTrue(view.view is FrameLayout)
        val reply = AppHarness.Reply()
        view.dispose()
        // After dispose, a start call gets no answer at all.
        view.onMethodCall(MethodCall("start", null), reply)
        assertEquals("(no answer)", reply.text)
    }

    @Test
    fun livenessResultIsAnsweredOnce() {
        val answers = ArrayList<Any?>()
        val result = object : MethodChannel.Result {
            override fun success(result: Any?) { answers += result }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun notImplemented() {}
        }
        // Runs twice over one ReplyState, yet the result receives the map only once.
        val task = DeferredTask(0, ReplyState(), result, hashMapOf("passed" to true))
        task.run()
        task.run()
        assertEquals(listOf(mapOf("passed" to true)), answers)
    }
}
