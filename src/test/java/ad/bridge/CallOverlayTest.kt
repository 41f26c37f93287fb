/*
 * Tests the floating call window and the call screen by sending calls on the call_overlay and
 * call_screen channels, then reading CallOverlay's static state and the overlay windows held by
 * the shadow window manager. That static state includes layout params, views, the main handler,
 * the timer task and the bound video uid. Overlay permission is switched through ShadowSettings.
 * Animations and timers run when the main looper is moved forward, and real sleeps are used where
 * a label is computed from the wall clock. tearDown dismisses the overlay, since its static state
 * would otherwise carry over into the next test.
 */
package ad.bridge

import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.galnorex.game.ren.xing_liao.AppHarness
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.net.InetAddress
import java.time.Duration
import kotlin.math.roundToInt

/** The floating call window and the call screen, driven through MainActivity's channels. */
@RunWith(RobolectricTestRunner::class)
class CallOverlayTest {
    private lateinit var h: AppHarness

    @Before
    fun setUp() {
        AppHarness.reset()
        h = AppHarness()
    }

    @After
    fun tearDown() = CallOverlay.dismiss()

    /**
     * Only TYPE_APPLICATION_OVERLAY windows count, so the activity's own window is left out.
     */
    private fun windows() = (shadowOf(h.app.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl).views
        .filter { (it.layoutParams as WindowManager.LayoutParams).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY }
    /** Time passes: frames are drawn and what is due on the main thread runs. */
    private fun frames(ms: Long = 50) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Scales from a 375-wide design to this display's pixel width and rounds; on a 750 px wide
     * screen, px(100) is 200.
     */
    private fun px(design: Int) = (design * h.app.resources.displayMetrics.widthPixels / 375f).roundToInt()
    private fun label(audio: Boolean) = (if (audio) CallOverlay.audioTimeView else CallOverlay.videoTimeView)!!.text.toString()
    /**
     * An epoch time s seconds ago; a negative s gives a time in the future.
     */
    private fun ago(s: Long) = System.currentTimeMillis() - s * 1000
    /**
     * Sends one single-pointer event straight to the view; the down time is 0 and the event time
     * is now.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) =
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))

    @Test
    fun overlayPermission() {
        assertEquals(false, h.call("call_overlay", "canDrawOverlays").value)
        // Clears the harness log so that only what the request sends is compared.
        h.drain()
        assertEquals(true, h.call("call_overlay", "requestOverlayPermission").value)
        // The request opens the overlay-permission settings screen for this package.
        assertEquals(listOf("=> start android.settings.action.MANAGE_OVERLAY_PERMISSION package:${h.app.packageName} flags=0x10000000"), h.drain())
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals(true, h.call("call_overlay", "canDrawOverlays").value)
    }

    @Test
    fun noPermissionNoWindow() {
        // Without permission, show and update still answer true but add no window.
        assertEquals(true, h.call("call_overlay", "show", mapOf("mediaType" to "audio", "status" to "calling")).value)
        assertTrue(windows().isEmpty())
        assertEquals(true, h.call("call_overlay", "update", mapOf("status" to "connected", "connectedAtMs" to ago(5))).value)
        assertTrue(windows().isEmpty())
    }

    @Test
    fun audioWindowLoadsAvatarAndCounts() {
        // frames only when time passes: the endless pulse would otherwise never let the looper idle
        ShadowChoreographer.setPaused(true)
        ShadowSettings.setCanDrawOverlays(true)
        // Serves the launcher icon's bytes as the avatar image; port 0 on loopback lets the system
        // pick a free port.
        MockWebServer().use { server ->
            server.enqueue(MockResponse.Builder().body(Buffer().write(File("src/main/res/mipmap-mdpi/ic_launcher.png").readBytes())).build())
            server.start(InetAddress.getByName("127.0.0.1"), 0)
            val url = server.url("/avatar.png").toString()
            val args = mapOf("mediaType" to "audio", "status" to "calling", "avatarUrl" to url, "wDesign" to 100, "hDesign" to 150, "radiusDesign" to 8)
            assertEquals(true, h.call("call_overlay", "show", args).value)
            val lp = CallOverlay.layoutParams!!
            val res = h.app.resources
            val statusBar = res.getDimensionPixelSize(res.getIdentifier("status_bar_height", "dimen", "android"))
            // The window is 100 by 150 design units and sits 12 units in from the right edge, 50
            // units below the status bar.
            assertEquals(listOf(px(100), px(150), res.displayMetrics.widthPixels - px(100) - px(12), statusBar + px(50)),
                listOf(lp.width, lp.height, lp.x, lp.y))
            assertEquals("拨打中", label(true))
            // The pulse animates while the call status is calling.
            assertNotNull(CallOverlay.pulseView!!.animation)
            val end = System.currentTimeMillis() + 5000
            // The avatar loads off the main thread, so the loop sleeps in real time and draws
            // frames until the drawable appears or 5 s have passed.
            while (CallOverlay.voiceAvatarView!!.drawable == null && System.currentTimeMillis() < end) { Thread.sleep(20); frames() }
            assertNotNull(CallOverlay.voiceAvatarView!!.drawable)
        }
        // connected 65 s ago: 01:05, counting on each second; the pulse stops
        h.call("call_overlay", "update", mapOf("mediaType" to "audio", "status" to "connected", "connectedAtMs" to ago(65) - 200))
        assertEquals("01:05", label(true))
        assertNull(CallOverlay.pulseView!!.animation)
        // The label is computed from the wall clock, so real time must pass before the timer's
        // next tick can show a later value.
        Thread.sleep(1000)
        frames(1000)
        // Comparing as strings works because the label is always in the fixed mm:ss width.
        assertTrue(label(true) > "01:05")
        // minutes wrap each hour; a start not reached yet shows 00:00
        h.call("call_overlay", "update", mapOf("status" to "connected", "connectedAtMs" to ago(3725)))
        // 3725 s is 62 min 5 s; only minutes within the hour are shown, so it reads 02:05.
        assertEquals("02:05", label(true))
        h.call("call_overlay", "update", mapOf("status" to "connected", "connectedAtMs" to ago(-60)))
        assertEquals("00:00", label(true))
    }

    @Test
    fun videoBindsRemoteAndShowsAvatarByRule() {
        ShadowSettings.setCanDrawOverlays(true)
        // remoteUid -1 means no remote video; engineHandle 7 is passed through unchanged.
        val video = mapOf("mediaType" to "video", "status" to "incoming", "remoteUid" to -1, "engineHandle" to 7)
        assertEquals(true, h.call("call_overlay", "show", video).value)
        assertEquals("视频来电", label(false))
        assertEquals(View.VISIBLE, CallOverlay.avatarView!!.visibility)
        // the OS makes the surface ready
        CallOverlay.videoView!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), 10, 10)
        // Once the surface exists, uid 42 is bound, a nonzero remote handle is held and the avatar
        // is hidden.
        h.call("call_overlay", "update", video + ("remoteUid" to 42))
        assertEquals(42, CallOverlay.boundVideoUid)
        assertNotEquals(0L, CallOverlay.remoteVideoHandle)
        assertEquals(View.GONE, CallOverlay.avatarView!!.visibility)
        // Masked video shows the avatar again while the uid stays bound.
        h.call("call_overlay", "update", video + ("remoteUid" to 42) + ("masked" to true))
        assertEquals(View.VISIBLE, CallOverlay.avatarView!!.visibility)
        // Going back to uid -1 unbinds the video and shows the avatar.
        h.call("call_overlay", "update", video)
        assertEquals(-1, CallOverlay.boundVideoUid)
        assertEquals(View.VISIBLE, CallOverlay.avatarView!!.visibility)
    }

    @Test
    fun dragSnapsToNearerSideAndTapRestores() {
        ShadowSettings.setCanDrawOverlays(true)
        h.call("call_overlay", "show", mapOf("mediaType" to "video", "status" to "calling"))
        val root = windows().single()
        val lp = CallOverlay.layoutParams!!
        val (x0, y0) = lp.x to lp.y
        touch(root, MotionEvent.ACTION_DOWN, 200f, 100f)
        touch(root, MotionEvent.ACTION_MOVE, 40f, 130f)
        // While the finger is down the window follows it exactly: a move from (200,100) to
        // (40,130) shifts it by -160 and +30.
        assertEquals(listOf(x0 - 160, y0 + 30), listOf(lp.x, lp.y))
        touch(root, MotionEvent.ACTION_UP, 40f, 130f)
        frames(500)
        // On release it slides to the nearer side, here the left margin of 12 design units; 500 ms
        // lets the snap animation finish.
        assertEquals(px(12), lp.x)
        // a short drag that stays on the right half goes back right
        touch(root, MotionEvent.ACTION_DOWN, 50f, 50f)
        touch(root, MotionEvent.ACTION_MOVE, 250f, 50f)
        touch(root, MotionEvent.ACTION_UP, 250f, 50f)
        frames(500)
        assertEquals(x0, lp.x)
        // Clears the log so that only what the tap sends is checked.
        h.drain()
        // A down and up with no movement in between is a tap, which sends onRestore to Dart.
        touch(root, MotionEvent.ACTION_DOWN, 10f, 10f)
        touch(root, MotionEvent.ACTION_UP, 10f, 10f)
        frames()
        assertEquals(listOf("-> app.xingliao/call_overlay onRestore null"), h.drain().filter { it.startsWith("->") })
    }

    @Test
    fun hideRemovesWindowTimerAndBinding() {
        ShadowSettings.setCanDrawOverlays(true)
        val video = mapOf("mediaType" to "video", "status" to "connected", "connectedAtMs" to ago(5), "remoteUid" to 42, "engineHandle" to 7)
        h.call("call_overlay", "show", video)
        CallOverlay.videoView!!.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(1), 10, 10)
        assertEquals(42, CallOverlay.boundVideoUid)
        // A connected status starts the per-second timer on the main handler.
        assertTrue(CallOverlay.mainHandler.hasCallbacks(CallOverlay.timerTask))
        assertEquals(true, h.call("call_overlay", "hide").value)
        assertTrue(windows().isEmpty())
        assertFalse(CallOverlay.mainHandler.hasCallbacks(CallOverlay.timerTask))
        assertEquals(-1, CallOverlay.boundVideoUid)
        assertEquals(0L, CallOverlay.remoteVideoHandle)
    }

    @Test
    fun callScreenShowsOverLockScreen() {
        // Reads only the keep-screen-on bit of the window flags, anew on each call.
        val flags = { h.activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON }
        assertEquals(true, h.call("call_screen", "setCallScreenActive", mapOf("active" to true)).value)
        val act = shadowOf(h.activity)
        // When active, the activity shows over the lock screen, turns the screen on and keeps it
        // on; when inactive, all three are cleared.
        assertEquals(listOf(true, true), listOf(act.showWhenLocked, act.turnScreenOn))
        assertNotEquals(0, flags())
        h.call("call_screen", "setCallScreenActive", mapOf("active" to false))
        assertEquals(listOf(false, false, 0), listOf(act.showWhenLocked, act.turnScreenOn, flags()))
    }
}
