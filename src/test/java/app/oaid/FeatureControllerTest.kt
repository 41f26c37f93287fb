/*
 * Checks how FeatureController passes parameter changes to its Renderer: they are applied at once
 * while no load is scheduled, and otherwise held in pendingOps until the renderer's handler runs
 * the scheduled load, or kept there while the renderer is busy. It also checks that ActionTask
 * kind 2 binds the item found for a bundle path under the renderer's item in SdkDispatcher.
 */
package app.oaid

import android.os.Handler
import android.os.Looper
import data.ControlBundle
import feature.EffectHolder
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import render.Renderer
import sdk.SdkDispatcher
import java.util.LinkedHashMap

@RunWith(RobolectricTestRunner::class)
class FeatureControllerTest {
    /**
     * A minimal subclass that gives a real Renderer and an ordered parameter map, so the test can
     * read what the controller passed on.
     */
    private class Feature : FeatureController(ControlBundle("graphics/face_makeup.bundle")) {
        override val renderer = Renderer()
        override val paramMap = LinkedHashMap<String, Any?>()
    }

    @Test
    fun changesGoStraightOrWaitForTheScheduledLoad() {
        val f = Feature()
        // No update is scheduled yet, so the value reaches the renderer at once.
        f.setParam(0.3, "blur")
        assertEquals(0.3, f.renderer.params["blur"])
        // The renderer runs its tasks on the main looper: the update waits there.
        f.renderer.handler = Handler(Looper.getMainLooper())
        f.scheduleUpdate()
        f.setParam(0.7, "blur")
        f.setSerializableParam("color", "red")
        f.setEnabled(false)
        assertTrue(f.queued)
        // Each key keeps only its latest change; setEnabled is queued under the key enable.
        assertEquals(setOf("blur", "color", "enable"), f.pendingOps.keys)
        assertEquals(0.3, f.renderer.params["blur"])
        // Running the main looper carries out the scheduled load, which hands over the bundle and
        // callback and then applies the queued changes.
        shadowOf(Looper.getMainLooper()).idle()
        assertSame(f.controlBundle, f.renderer.loaded.bundle)
        assertSame(f.featureCallback, f.renderer.callback)
        assertEquals(0.7, f.renderer.params["blur"])
        assertEquals("red", f.renderer.params["color"])
        assertEquals(false, f.renderer.enabled[f.instanceId])
        assertFalse(f.queued)
        assertTrue(f.pendingOps.isEmpty())
        // A busy renderer keeps the queued changes until a later load.
        f.renderer.isBusy = true
        f.scheduleUpdate()
        f.setParam(0.9, "blur")
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(f.queued)
        assertEquals(0.7, f.renderer.params["blur"])
    }

    @Test
    fun bundleUpdatesBindTheFoundItem() {
        val holder = EffectHolder()
        // itemId 5 is the key under which SdkDispatcher.bindings is read below.
        val mgr = holder.rendererLazy.value.apply { lastTime = holder.instanceId; itemId = 5 }
        ActionTask(2, holder, "makeup", ControlBundle("graphics/a.bundle")).invoke()
        assertArrayEquals(intArrayOf(mgr.pathToId["graphics/a.bundle"]!!), SdkDispatcher.bindings[5])
        // A new path for the same key binds its own item in place of the old one.
        ActionTask(2, holder, "makeup", ControlBundle("graphics/b.bundle")).invoke()
        assertEquals(mapOf("makeup" to "graphics/b.bundle"), mgr.keyToPath)
        assertArrayEquals(intArrayOf(mgr.pathToId["graphics/b.bundle"]!!), SdkDispatcher.bindings[5])
    }
}
