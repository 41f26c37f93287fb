/*
 * Checks what the main activity sets up at start through AppHarness. Every listed app.xingliao
 * channel answers notImplemented to an unknown method, the banner view factory is registered, and
 * the engine is cached under "xingliao_main_engine" in portrait orientation. Popping the system
 * navigator keeps the activity open. Recreating the main activity reuses the same live engine,
 * whose channels still answer.
 */
package com.galnorex.game.ren.xing_liao

import android.content.pm.ActivityInfo
import io.flutter.embedding.engine.FlutterEngineCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun reset() = AppHarness.reset()

    @Test
    fun appStartsWithItsChannelsAndKeepsItsEngine() {
        val h = AppHarness()
        val names = listOf("juliang", "rong_push", "call_overlay", "call_screen", "call_screen_permission",
            "foreground_service", "privacy", "device", "bugly", "pangle_ad", "native_webview", "app_update", "openinstall")
        // The channel name is the assertion message, so a failure names the channel with no
        // handler.
        for (name in names) assertEquals(name, "notImplemented", h.call("app.xingliao/$name", "noSuchMethod").text)
        assertNotNull(h.activity.flutterEngine.platformViewsController.registry.getFactory("app.xingliao/pangle_banner"))
        val engine = h.activity.flutterEngine
        assertSame(engine, FlutterEngineCache.getInstance().get("xingliao_main_engine"))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, h.activity.requestedOrientation)

        // The pop reports it was handled, yet the activity does not finish.
        assertTrue(h.activity.popSystemNavigator())
        assertFalse(h.activity.isFinishing)

        // After recreation the cached engine is attached again and not destroyed.
        h.recreateMain()
        assertSame(engine, h.activity.flutterEngine)
        assertFalse(engine.isDestroyed)
        assertEquals("notImplemented", h.call("device", "noSuchMethod").text)
    }
}
