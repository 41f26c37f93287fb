/*
 * Tests under Robolectric the roles TypedHolder takes from its constructors: a connect-response
 * handler that fills a ConnectPlan and releases a latch, an event poster aimed at a MockWebServer,
 * an EGL wrapper checked against FakeEgl, an okio socket wrapper, an AES encryptor, a
 * SharedPreferences loader and a reward failure reporter. Several tests set shared static state,
 * such as the endpoint, common params, oaid, features, current plan and FakeEgl switches. Before
 * each test, reset() empties the Flutter engine cache so the test starts cold.
 */
package app.report

import ad.bridge.CompletionCallback
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import app.post.PostEventRunnable
import app.request.AesUtil
import app.session.FeatureHolder
import app.session.SessionInfo
import com.bykv.vk.openvk.api.proto.ValueSet
import com.galnorex.game.ren.xing_liao.AppHarness
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okio.Buffer
import okio.Socket
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowEGL14
import org.robolectric.shadows.ShadowLog
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

/** Each role is built with the constructor its caller (outside this tree) would use. */
@RunWith(RobolectricTestRunner::class)
class TypedHolderTest {
    // Its ciphertext starts with byte 0x05, so dropping the hex's leading "0" gives an odd length.
    private val key = "0123456789abcdet"
    /**
     * This holder is used only for encryptAes. CBC with NoPadding accepts only whole 16-byte
     * blocks, so encryptAes must size the input itself.
     */
    private val aes = TypedHolder(0, "AES/CBC/NoPadding", "UTF-8", "AES")

    @Before
    fun reset() = AppHarness.reset()

    @Test
    fun connectResponseFillsThePlanAndReleasesTheLatch() {
        // Sends one response, or for null calls onFinished with no response, through a fresh
        // ConnectState and returns its plan. The latch must reach zero in every case: success,
        // error code, bad JSON and no answer.
        fun answer(response: String?): ConnectPlan {
            val state = ConnectState(ConnectConfig(), 1)
            val latch = CountDownLatch(1)
            val holder = TypedHolder(0, state, key, latch)
            if (response == null) holder.onFinished() else holder.handleResponse(response)
            assertEquals(0, latch.count)
            return state.currPlan
        }
        // Builds the hex as two lowercase digits per byte. The data field drops its first digit,
        // as the key comment explains, yet the holder must still recover accessCode "A1".
        val hex = aes.encryptAes("""{"accessCode":"A1"}""", key, key)!!.joinToString("") { "%02x".format(it) }
        val plan = answer("""{"result":0,"data":"${hex.substring(1)}"}""")
        assertEquals(listOf("A1", "01128", "2", "2", 0), listOf(plan.accessCode, plan.code, plan.type, plan.channel, plan.retry))
        assertTrue(plan.timestamp > 0)
        // A non-zero result is copied into code and leaves accessCode empty. Both unparseable text
        // and a missing response end with code "51128".
        assertEquals(listOf("5", ""), answer("""{"result":5}""").let { listOf(it.code, it.accessCode) })
        assertEquals("51128", answer("not json").code)
        assertEquals("51128", answer(null).code)
    }

    @Test
    fun eventReportPostsItsJsonToTheEndpoint() {
        MockWebServer().use { server ->
            server.start()
            // One default 200 answer is queued for each post below.
            repeat(2) { server.enqueue(MockResponse()) }
            PostEventRunnable.endpoint = server.url("/report").toString()
            // An empty session id forces the holder to pick one. The last assertions check that
            // both posts carry the id the holder stored back in SessionInfo.
            SessionInfo.sessionId = ""
            TypedHolder.commonParams = JSONObject().put("app", "x")
            TypedHolder.oaid = "OA"
            FeatureHolder.instance.features = longArrayOf(7, 8)
            // The current plan is shared. Its accessCode shows up under header.u_t only in
            // version-2 posts.
            OaidProvider.currentPlan().apply { code = "01128"; accessCode = "A1" }
            fun post(version: String): JSONObject {
                val holder = TypedHolder("launch")
                holder.first = JSONObject().put("k", "v")
                holder.second = version
                // In this role, handleResponse starts the post. The request is read back from the
                // server, waiting at most 5 seconds, and its type query must be the event name
                // followed by the version, e.g. "launch3".
                holder.handleResponse("tag")
                val request = server.takeRequest(5, TimeUnit.SECONDS)!!
                assertEquals("launch$version", request.url.queryParameter("type"))
                return JSONObject(request.body!!.utf8())
            }
            val first = post("3")
            // A version "3" post leaves u_t out of the header, while the version "2" post below
            // carries it.
            assertFalse(first.getJSONObject("header").has("u_t"))
            val body = post("2")
            val header = body.getJSONObject("header")
            // The features 7 and 8 reach the header as the text "[7, 8]" under inode.
            assertEquals(listOf("x", "OA", "A1", "[7, 8]"), listOf(header["app"], header["oaid"],
                header.getJSONObject("u_t")["accessCode"], header["inode"]))
            assertEquals(listOf("launch", "2", """{"k":"v"}"""), listOf(body["event_name"], body["event_version"], body["params"]))
            assertTrue(body.has("local_time") && body.has("session_num"))
            assertEquals(first["session_id"], body["session_id"])
            assertEquals(SessionInfo.sessionId, body["session_id"])
            // Clears the statics so later tests find no endpoint and no common params.
            PostEventRunnable.endpoint = null
            TypedHolder.commonParams = null
        }
    }

    /** Robolectric's EGL, with a switch to refuse version-3 contexts and a count of terminations. */
    @Implements(EGL14::class)
    class FakeEgl : ShadowEGL14() {
        companion object {
            /**
             * When false, any context request whose attrs[1] is 3 gets EGL_NO_CONTEXT, so the
             * holder has to fall back. The field lives in a companion, so it outlives a test and
             * is set back to true after use.
             */
            var es3 = true
            /**
             * Counts eglTerminate calls across every holder. It is zeroed at the start of the test
             * because the companion keeps it between tests.
             */
            var terminated = 0

            @JvmStatic
            @Implementation(methodName = "eglCreateContext")
            fun createContext(d: EGLDisplay?, c: EGLConfig?, share: EGLContext?, attrs: IntArray, off: Int): EGLContext? =
                if (attrs[1] == 3 && !es3) EGL14.EGL_NO_CONTEXT else ShadowEGL14.eglCreateContext(d, c, share, attrs, off)

            @JvmStatic
            @Implementation(methodName = "eglTerminate")
            fun terminate(d: EGLDisplay?): Boolean { terminated++; return true }
        }
    }

    @Test
    @Config(shadows = [FakeEgl::class])
    fun eglCorePicksVersion3Else2AndReleasesOnce() {
        FakeEgl.terminated = 0
        val core = TypedHolder(null as EGLContext?)
        // The test tells which version the holder got from the native handle: 3 here, 2 for the
        // fallback holder below.
        assertEquals(3L, (core.second as EGLContext).nativeHandle)
        core.releaseGl()
        core.releaseGl()
        core.finalize()
        // Two releaseGl calls and a finalize together terminate the display exactly once, and the
        // release leaves second null.
        assertEquals(1, FakeEgl.terminated)
        assertNull(core.second)
        FakeEgl.es3 = false
        // With version 3 refused, the holder must retry with version 2 and log that version under
        // KIT_GlUtil.
        val es2 = TypedHolder(null as EGLContext?)
        FakeEgl.es3 = true
        assertEquals(2L, (es2.second as EGLContext).nativeHandle)
        val logs = ShadowLog.getLogsForTag("KIT_GlUtil").map { it.msg }
        assertTrue(logs.contains("EGLContext created, client version 2"))
        // Finalizing a holder that was never released terminates its display and logs a warning
        // containing "not explicitly released".
        es2.finalize()
        assertEquals(2, FakeEgl.terminated)
        assertTrue(ShadowLog.getLogsForTag("KIT_GlUtil").any { "not explicitly released" in it.msg })
    }

    @Test
    fun socketKeepsItsBuffersAndCancelsTheSocket() {
        var cancelled = false
        val written = Buffer()
        // An in-memory okio Socket: the source is preloaded with "in", the sink is the buffer
        // checked below, and cancel records that it was called.
        val socket = object : Socket {
            override val source = Buffer().writeUtf8("in")
            override val sink = written
            override fun cancel() { cancelled = true }
        }
        val holder = TypedHolder(socket)
        // Each access must return the same buffered source and the same buffered sink.
        assertSame(holder.source, holder.source)
        assertSame(holder.sink, holder.sink)
        assertEquals("in", (holder.source as okio.BufferedSource).readUtf8())
        (holder.sink as okio.BufferedSink).writeUtf8("out").flush()
        assertEquals("out", written.readUtf8())
        holder.cancel()
        assertTrue(cancelled)
    }

    @Test
    fun encryptAesPadsWithSpacesToWholeBlocks() {
        // Each pair is input and expected ciphertext size. The 3 bytes of "abc" fill one 16-byte
        // block, exactly 16 bytes grow to 32, and the 6 UTF-8 bytes of 中文 fit in 16.
        for ((text, size) in listOf("abc" to 16, "0123456789abcdef" to 32, "中文" to 16)) {
            val out = aes.encryptAes(text, key, key)!!
            assertEquals(text, size, out.size)
            assertEquals(text, AesUtil.decrypt(false, out, key))
        }
        // Empty input throws with the message "Empty string", while an unknown cipher name makes
        // encryptAes return null.
        assertEquals("Empty string", assertThrows(Exception::class.java) { aes.encryptAes("", key, key) }.message)
        assertNull(TypedHolder(0, "NoSuchCipher", "UTF-8", "AES").encryptAes("abc", key, key))
    }

    @Test
    fun sharedPreferencesLoadOnceFromTheContext() {
        val context = RuntimeEnvironment.getApplication()
        // Context role: preferences named "shared_msg_sdk" are opened in mode 0.
        val holder = TypedHolder(0, context, null, Any())
        val prefs = holder.getSharedPreferences()!!
        assertSame(context.getSharedPreferences("shared_msg_sdk", 0), prefs)
        // After first is cleared, the same object still comes back, so the prefs are cached in the
        // holder. With no context the result is null.
        holder.first = null
        assertSame(prefs, holder.getSharedPreferences())
        assertNull(TypedHolder(0, null, null, Any()).getSharedPreferences())
    }

    @Test
    fun rewardFailureAnswersDartOnce() {
        val h = AppHarness()
        val reply = AppHarness.Reply()
        // The AtomicBoolean in first guards the answer, so only the first failure, code 3, reaches
        // Dart and sets the flag.
        val holder = TypedHolder(0, AtomicBoolean(false), CompletionCallback(AtomicBoolean(false), h.activity, reply, 1), null)
        holder.reportFailure(3, "x")
        holder.reportFailure(4, "y")
        h.idle()
        assertEquals(mapOf("shown" to false, "rewarded" to false, "errorMsg" to "code=3, msg=x"), reply.value)
        assertTrue((holder.first as AtomicBoolean).get())
        // hasParams is false with no ValueSet and with one whose lambda returns true. It is true
        // only when the lambda returns false.
        assertFalse(TypedHolder(0, null, null, null).hasParams())
        assertFalse(TypedHolder(0, ValueSet { true }, null, null).hasParams())
        assertTrue(TypedHolder(0, ValueSet { false }, null, null).hasParams())
    }
}
