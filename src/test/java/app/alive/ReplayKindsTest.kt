/*
 * Runs the replay helpers through DeferredTask with 1, 3 or 4 as its first argument. With a screen
 * filter it starts or stops a PendingTaskQueue, with view listeners it detaches the listeners, and
 * with console capture it turns command output into console snapshots sent through a client's
 * capture. Each queue has its own PostHogConfig, whose sessionReplay flag decides whether it may
 * run at all. The client is a reflection proxy that records capture calls.
 */
package app.alive

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver
import com.posthog.PostHogConfig
import com.posthog.PostHogInterface
import com.posthog.internal.PostHogLogger
import com.posthog.internal.replay.RREvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import replay.PendingTaskQueue
import replay.support.ConsoleCapture
import replay.support.ViewListeners
import screens.ScreenFilter
import java.lang.reflect.Proxy
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ReplayKindsTest {
    /**
     * Reports itself enabled but drops every message.
     */
    private val logger = object : PostHogLogger {
        override fun log(message: String) {}
        override fun isEnabled() = true
    }
    /**
     * Each queue gets its own config and single-thread executor; sessionReplay is the flag under
     * test.
     */
    private fun queue(on: Boolean) = PendingTaskQueue(PostHogConfig("key").also { it.sessionReplay = on; it.sdkName = "posthog-android"; it.logger = logger }, Executors.newSingleThreadExecutor())

    @Test
    fun screenFilterStartsOrStopsTheQueue() {
        val q = queue(true)
        // Runs one filter task for a screen name and reports whether the queue runs afterwards.
        fun run(filter: ScreenFilter?, screen: String): Boolean { DeferredTask(1, q, filter, screen).run(); return q.running }
        assertTrue(run(ScreenFilter(true, setOf("Home")), "Home"))
        assertFalse(run(ScreenFilter(true, setOf("Home")), "Pay"))
        q.start(false)
        assertFalse(run(ScreenFilter(false, setOf("Home")), "Home"))
        q.start(false)
        assertFalse(run(null, "Home"))
        // Replay is off, so the task stops a queue that was forced to run, even for a screen that
        // is allowed.
        val off = queue(false).apply { running = true }
        DeferredTask(1, off, ScreenFilter(true, setOf("Home")), "Home").run()
        assertFalse(off.running)
    }

    @Test
    fun listenersLeaveOnlyAnAttachedView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val attached = View(activity).also { activity.setContentView(it) }
        val loose = View(activity)
        var layouts = 0
        // The layout listener counts its calls, to show which views still have it.
        val listeners = ViewListeners(ViewTreeObserver.OnDrawListener {}, ViewTreeObserver.OnGlobalLayoutListener { layouts++ })
        for (v in listOf(attached, loose)) {
            v.viewTreeObserver.addOnDrawListener(listeners.drawListener)
            v.viewTreeObserver.addOnGlobalLayoutListener(listeners.layoutListener)
            DeferredTask(3, v, listeners, queue(true)).run()
        }
        attached.viewTreeObserver.dispatchOnGlobalLayout()
        // The attached view's listener was removed, while the detached view keeps its own.
        assertEquals(0, layouts)
        loose.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, layouts)
    }

    @Test
    fun commandOutputBecomesConsoleEvents() {
        val sent = mutableListOf<Pair<String, Map<*, *>>>()
        // Keeps the event name, the first argument, and the properties map, the third argument, of
        // each capture call.
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PostHogInterface::class.java)) { _, m, a ->
            if (m.name == "capture") sent += (a[0] as String) to (a[2] as Map<*, *>)
            null
        } as PostHogInterface
        // One error line, one line tagged PostHog, one that is not in logcat form and one warning;
        // only the error and the warning should be sent.
        val lines = listOf("01-02 03:04:05.678  100  200 E MyTag : boom", "01-02 03:04:05.679  100  200 I PostHog: own",
            "not a logcat line", "01-02 03:04:05.680  100  200 W Other: careful")
        val capture = ConsoleCapture()
        capture.client = ConsoleCapture.Client { true }
        // The SDK passes "logcat ..."; printf prints lines in logcat's threadtime form.
        DeferredTask(4, listOf("printf", "%s\\n") + lines, capture, client).run()
        assertTrue(capture.capturing)
        assertEquals(listOf("\$snapshot", "\$snapshot"), sent.map { it.first })
        // Each snapshot carries one RREvent, whose data is a console-plugin record with the level
        // and "Tag: message".
        val data = sent.map { ((it.second["\$snapshot_data"] as List<*>).single() as RREvent).data }
        assertEquals(listOf(
            mapOf("plugin" to "rrweb/console@1", "payload" to mapOf("level" to "E", "payload" to listOf("MyTag: boom"))),
            mapOf("plugin" to "rrweb/console@1", "payload" to mapOf("level" to "W", "payload" to listOf("Other: careful")))), data)

        // A disabled client or a command that can't start (logcat is missing here) sends nothing.
        capture.client = ConsoleCapture.Client { false }
        DeferredTask(4, listOf("printf", "%s\\n") + lines, capture, client).run()
        capture.client = ConsoleCapture.Client { true }
        DeferredTask(4, listOf("/nonexistent/logcat", "-v", "threadtime"), capture, client).run()
        // Neither the disabled client nor the command that cannot start added any event.
        assertEquals(2, sent.size)
    }
}
