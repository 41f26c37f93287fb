package app.alive

import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewTreeObserver
import com.posthog.PostHogInterface
import com.posthog.internal.PostHogLogger
import com.posthog.internal.replay.RREvent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import replay.PendingTaskQueue
import replay.support.ConsoleCapture
import replay.support.ViewListeners
import screens.ScreenFilter
import screens.TextPairHandler
import java.io.File
import java.io.IOException
import java.lang.reflect.Proxy
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class ReplayKindsTest {
    private val logger = object : PostHogLogger {
        override fun log(message: String) {}
        override fun isEnabled() = true
    }
    private fun queue(on: Boolean) = PendingTaskQueue(PendingTaskQueue.Config(on, "posthog-android", logger), Executors.newSingleThreadExecutor())

    @Test
    fun screenFilterStartsOrStopsTheQueue() {
        val q = queue(true)
        fun run(filter: ScreenFilter?, screen: String): Boolean { DeferredTask(1, q, filter, screen).run(); return q.running }
        assertTrue(run(ScreenFilter(true, setOf("Home")), "Home"))
        assertFalse(run(ScreenFilter(true, setOf("Home")), "Pay"))
        q.start(false)
        assertFalse(run(ScreenFilter(false, setOf("Home")), "Home"))
        q.start(false)
        assertFalse(run(null, "Home"))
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
        val listeners = ViewListeners(ViewTreeObserver.OnDrawListener {}, ViewTreeObserver.OnGlobalLayoutListener { layouts++ })
        for (v in listOf(attached, loose)) {
            v.viewTreeObserver.addOnDrawListener(listeners.drawListener)
            v.viewTreeObserver.addOnGlobalLayoutListener(listeners.layoutListener)
            DeferredTask(3, v, listeners, queue(true)).run()
        }
        attached.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(0, layouts)
        loose.viewTreeObserver.dispatchOnGlobalLayout()
        assertEquals(1, layouts)
    }

    @Test
    fun commandOutputBecomesConsoleEvents() {
        val sent = mutableListOf<Pair<String, Map<*, *>>>()
        val client = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PostHogInterface::class.java)) { _, m, a ->
            if (m.name == "capture") sent += (a[0] as String) to (a[2] as Map<*, *>)
            null
        } as PostHogInterface
        val lines = listOf("01-02 03:04:05.678  100  200 E MyTag : boom", "01-02 03:04:05.679  100  200 I PostHog: own",
            "not a logcat line", "01-02 03:04:05.680  100  200 W Other: careful")
        val capture = ConsoleCapture()
        capture.client = ConsoleCapture.Client { true }
        // The SDK passes "logcat ..."; printf prints lines in logcat's threadtime form.
        DeferredTask(4, listOf("printf", "%s\\n") + lines, capture, client).run()
        assertTrue(capture.capturing)
        assertEquals(listOf("\$snapshot", "\$snapshot"), sent.map { it.first })
        val data = sent.map { ((it.second["\$snapshot_data"] as List<*>).single() as RREvent).data }
        assertEquals(listOf(
            mapOf("plugin" to "rrweb/console@1", "payload" to mapOf("level" to "E", "payload" to listOf("MyTag: boom"))),
            mapOf("plugin" to "rrweb/console@1", "payload" to mapOf("level" to "W", "payload" to listOf("Other: careful")))), data)

        // A disabled client or a command that can't start (logcat is missing here) sends nothing.
        capture.client = ConsoleCapture.Client { false }
        DeferredTask(4, listOf("printf", "%s\\n") + lines, capture, client).run()
        capture.client = ConsoleCapture.Client { true }
        DeferredTask(4, listOf("/nonexistent/logcat", "-v", "threadtime"), capture, client).run()
        assertEquals(2, sent.size)
    }

    @Test
    fun sdkKindsCallTheirHelpers() {
        val pairs = TextPairHandler()
        DeferredTask(5, pairs, "a", "b").run()
        assertEquals(listOf("a", "b"), pairs.handled.single().toList())

        val failed = mutableListOf<Any>()
        val error = IOException("x")
        DeferredTask(6, com.sigmob.sdk.base.network.e.a_2 { e, f -> failed.addAll(listOf(e, f)) }, error, File("f")).run()
        assertEquals(listOf(error, File("f")), failed)
        val helper = com.sigmob.sdk.base.network.e()
        DeferredTask(7, helper, "u", com.sigmob.sdk.base.network.e.b_2 { failed += it }).run()
        assertEquals("u", failed.last())

        val activity = Robolectric.buildActivity(Activity::class.java).get()
        val image = com.sigmob.sdk.base.views.c(activity)
        DeferredTask(8, image, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), "img").run()
        assertEquals("img", image.url)
        val bridge = com.sigmob.sdk.mraid.a_2()
        DeferredTask(9, bridge, "close", com.sigmob.sdk.mraid.c { failed += it }).run()
        assertEquals("close", failed.last())
        val loader = com.sigmob.sdk.nativead.b_2()
        val bid = com.sigmob.sdk.base.models.rtb.BidResponse()
        DeferredTask(10, loader, bid, activity).run()
        assertSame(bid, loader.bidResponse)

        val nav = io.rong.imlib.navigation.NavigationClient()
        DeferredTask(12, nav, "k", "v").run()
        assertEquals("v", nav.values["k"])
        val latch = CountDownLatch(1)
        DeferredTask(13, io.rong.rtslog.RtsLogUploadManager(), File("log"), latch).run()
        assertEquals(0, latch.count)
    }
}
