/*
 * Checks more DeferredTask and DeferredAction kinds against the SDK objects they wrap: a
 * session-replay snapshot sent to a PendingTaskQueue's executor, and values built on demand for
 * surveys, the HTTP client, closeable refs, a task loop and a share authority. A recording
 * PostHogLogger collects messages so the surveys case can check what was logged.
 */
package app.connection

import android.app.Activity
import app.loop.TaskLoop
import app.network.HttpApi
import app.share.ShareHost
import app.surveys.SurveyHolder
import com.posthog.PostHogConfig
import com.posthog.internal.PostHogLogger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import replay.PendingTaskQueue
import java.io.Closeable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class SdkKindsTest {
    private val logs = mutableListOf<String>()
    private val logger = object : PostHogLogger {
        override fun log(message: String) { logs += message }
        override fun isEnabled() = true
    }

    @Test
    fun replaySnapshotGoesToTheExecutorUnlessDisabledOrFlutter() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        fun snapshots(enabled: Boolean, sdk: String): Int {
            // Each run gets its own config and single-thread executor, so the snapshot count
            // belongs to that run alone.
            val q = PendingTaskQueue(PostHogConfig("key").also { it.sessionReplay = enabled; it.sdkName = sdk; it.logger = logger }, Executors.newSingleThreadExecutor())
            // The queue is marked running first; the three runs then differ only in the replay
            // flag and the SDK name.
            q.running = true
            assertEquals(Unit, DeferredTask(1, q, activity.window.decorView, activity.window)())
            // Shutting down and waiting lets any queued snapshot finish before snapshots is read.
            q.executor.shutdown()
            assertTrue(q.executor.awaitTermination(5, TimeUnit.SECONDS))
            return q.snapshots
        }
        assertEquals(1, snapshots(true, "posthog-android"))
        assertEquals(0, snapshots(true, "posthog-flutter"))
        assertEquals(0, snapshots(false, "posthog-android"))
    }

    @Test
    fun lazyKindsBuildTheirValues() {
        val activity = Robolectric.buildActivity(Activity::class.java).get()
        // Without the Compose surveys module the default delegate (null) is used.
        val config = PostHogConfig("key").also { it.logger = logger }
        assertNull(DeferredAction(SurveyHolder(config, activity), 4)())
        assertTrue(logs.single().startsWith("Surveys: Compose UI module not found"))

        val client = OkHttpClient()
        // Kind 5 returns a client derived from the one HttpApi holds, with retry on connection
        // failure turned off, while the original keeps retry on.
        assertFalse((DeferredAction(HttpApi(client), 5)() as OkHttpClient).retryOnConnectionFailure)
        assertTrue(client.retryOnConnectionFailure)

        var closed = 0
        // Kind 7 closes the ref's element; the empty ref in the next line closes nothing, so
        // closed ends at 1.
        DeferredAction(Ref.ObjectRef<Closeable>().apply { element = Closeable { closed++ } }, 7)()
        DeferredAction(Ref.ObjectRef<Closeable>(), 7)()
        assertEquals(1, closed)

        val loop = TaskLoop().apply { thread = Thread {} }
        // With running false, kind 9 leaves the thread unstarted; once running is true it starts
        // the thread, whose empty body ends at once.
        DeferredAction(loop, 9)()
        assertEquals(Thread.State.NEW, loop.thread!!.state)
        loop.running = true
        DeferredAction(loop, 9)()
        loop.thread!!.join(5000)
        assertEquals(Thread.State.TERMINATED, loop.thread!!.state)

        // Kind 17 returns the share provider authority built from the activity's package name.
        assertEquals("${activity.packageName}.flutter.share_provider", DeferredAction(ShareHost(activity, null), 17)())
    }
}
