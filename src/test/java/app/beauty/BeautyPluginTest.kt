/*
 * Tests the beauty channel: preview rendering on a render thread, texture coordinates per
 * rotation, recording, release and dispose, restricted skin params from a blacklist, settings
 * reaching BeautyController, and device rotation from the accelerometer. Events on the
 * beauty_events channel are collected into events in arrival order. Frames go to
 * BeautyPreviewRecorder's render handler, so settle waits for that thread before running the main
 * looper. tearDown releases the recorder, joins its thread and resets the static fields the tests
 * change, since they would otherwise carry over.
 */
package app.beauty

import ads.AdSdkManager
import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import appcontext.AppContextHolder
import com.faceunity.wrapper.faceunity
import com.galnorex.game.ren.xing_liao.AppHarness
import core.SkinParamType
import io.flutter.plugin.common.EventChannel
import kit.BeautyController
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import skin.SkinParamKey
import skin.SkinParamMode
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BeautyPluginTest {
    private lateinit var h: AppHarness
    private val events = ArrayList<Any?>()
    // 640-stride, 600x480 I420: Y 307200, U and V 76800 each.
    private val frame = ByteArray(460800) { (it % 251).toByte() }
    /**
     * An accelerometer added to the shadow sensor manager in setUp, before the harness is made.
     */
    private val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)

    @Before
    fun setUp() {
        AppHarness.reset()
        // Clears the cached restricted params so each test reads the blacklist afresh.
        AdSdkManager._restrictedSkinParams = null
        val sensors = org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        shadowOf(sensors).addSensor(sensor)
        h = AppHarness()
        h.messenger.listen("app.xingliao/beauty_events", null, object : EventChannel.EventSink {
            override fun success(event: Any?) { events += event }
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {}
            override fun endOfStream() {}
        })
    }

    @After
    fun tearDown() {
        // The thread is read before release so it can still be joined afterwards.
        val thread = BeautyPreviewRecorder.renderThread
        BeautyPreviewRecorder.release()
        thread?.join(5000)
        BeautyPreviewRecorder.eventSink = null
        AdSdkManager._restrictedSkinParams = null
        AppContextHolder.context = null
        BeautyEffects.enabled = true
        BeautyEffects.modeLevel = 2
    }

    /**
     * Sends one 640-stride 600x480 frame at the given rotation and waits for it to be handled.
     */
    private fun push(rotation: Int = 90) = h.call("beauty", "pushFrame",
        mapOf("stride" to 640, "width" to 600, "height" to 480, "rotation" to rotation, "bytes" to frame)).also { settle() }

    /** Waits until the render thread has run what was posted to it, then runs the main thread. */
    private fun settle() {
        val done = CountDownLatch(1)
        // The latch opens once the render thread reaches it after earlier posts; with no handler
        // nothing is posted and the wait ends after 5 s.
        BeautyPreviewRecorder.renderHandler?.post { done.countDown() }
        done.await(5, TimeUnit.SECONDS)
        h.idle()
    }

    /**
     * Reads from a duplicate, so the buffer's own position stays where it was.
     */
    private fun bytes(b: java.nio.ByteBuffer) = ByteArray(b.remaining()).also { b.duplicate().get(it) }

    @Test
    fun previewRendersFrameAndReportsSize() {
        assertTrue(h.call("beauty", "createPreview").value is Long)
        push()
        // Rotation 90 swaps the sides, so a 600x480 frame starts a 480x600 preview.
        assertEquals(listOf(mapOf("event" to "previewStarted", "width" to 480, "height" to 600)), events)
        assertNotNull(BeautyPreviewRecorder.eglCore)
        val p = BeautyPreviewRecorder.filterPipeline
        // Y takes the first 640*480 = 307200 bytes, U the next 76800 and V the last 76800.
        assertArrayEquals(frame.copyOfRange(0, 307200), bytes(p.yBuffer))
        assertArrayEquals(frame.copyOfRange(307200, 384000), bytes(p.uBuffer))
        assertArrayEquals(frame.copyOfRange(384000, 460800), bytes(p.vBuffer))
        val fbo = BeautyPreviewRecorder.outputFramebuffers
        push()
        // A second frame reuses the same framebuffers and sends no second previewStarted.
        assertSame(fbo, BeautyPreviewRecorder.outputFramebuffers)
        assertEquals(1, events.size)
    }

    @Test
    fun textureCoordinatesFollowRotation() {
        h.call("beauty", "createPreview")
        // 600 of each 640-byte row is picture, so the right edge lies at 600/640 = 0.9375.
        val a = 600f / 640
        val table = mapOf(
            90 to floatArrayOf(a, 0f, a, 1f, 0f, 0f, 0f, 1f),
            180 to floatArrayOf(0f, 0f, a, 0f, 0f, 1f, a, 1f),
            270 to floatArrayOf(0f, 1f, 0f, 0f, a, 1f, a, 0f),
            0 to floatArrayOf(a, 1f, 0f, 1f, a, 0f, 0f, 0f),
            -90 to floatArrayOf(0f, 1f, 0f, 0f, a, 1f, a, 0f))
        for ((rotation, expected) in table) {
            push(rotation)
            val coords = FloatArray(8).also { BeautyPreviewRecorder.filterPipeline.texCoords.duplicate().get(it) }
            assertArrayEquals("rotation $rotation", expected, coords, 1e-6f)
        }
        // Only 90 and 270 swap the output sides.
        assertEquals(600, BeautyPreviewRecorder.viewWidth)
    }

    @Test
    fun recordingSendsDurationUntilStopped() {
        h.call("beauty", "createPreview")
        push()
        val out = File.createTempFile("beauty", ".mp4")
        // startRecord answers success with null.
        assertEquals("success null", h.call("beauty", "startRecord", mapOf("path" to out.path)).text)
        val session = BeautyPreviewRecorder.recordSession
        push()
        push()
        val process = events.filterIsInstance<Map<*, *>>().filter { it["event"] == "process" }
        // Each frame pushed while recording sends a process event carrying a duration.
        assertEquals(2, process.size)
        assertTrue((process[1]["duration"] as Long) >= 0L)
        h.call("beauty", "stopRecord")
        // Stopping releases the session and clears it, so later frames send no process event.
        assertTrue(session.released)
        assertNull(BeautyPreviewRecorder.recordSession)
        push()
        assertEquals(2, events.count { (it as Map<*, *>)["event"] == "process" })
        out.delete()
    }

    @Test
    fun secondPreviewAndRecordingReleaseTheFirst() {
        h.call("beauty", "createPreview")
        push()
        val first = BeautyPreviewRecorder.renderThread
        h.call("beauty", "createPreview")
        // A second createPreview has already ended the first render thread when the call returns.
        assertFalse(first.isAlive)
        // The new preview sets up its own surface with its first frame.
        push()
        assertEquals(2, events.size)
        val out = File.createTempFile("beauty", ".mp4")
        h.call("beauty", "startRecord", mapOf("path" to out.path))
        val session = BeautyPreviewRecorder.recordSession
        // Starting a new recording releases the previous session and opens a fresh one.
        h.call("beauty", "startRecord", mapOf("path" to out.path))
        assertTrue(session.released)
        assertFalse(BeautyPreviewRecorder.recordSession.released)
        h.call("beauty", "stopRecord")
        out.delete()
    }

    @Test
    fun restrictedSkinParamsFollowBlacklist() {
        ShadowBuild.setModel("Model-X")
        // A model listed nowhere has no restricted params.
        assertEquals(emptyList<Int>(), h.call("beauty", "restrictedSkinParams").value)
        // A device listed under delspot_level, read from the file path when no asset has it.
        AdSdkManager._restrictedSkinParams = null
        // An empty AssetManager makes the asset lookup find nothing, so the file path is used.
        AppContextHolder.context = object : ContextWrapper(h.app) {
            override fun getAssets(): AssetManager = AssetManager::class.java.getConstructor().newInstance()
        }
        val file = File("config/blackList.json")
        // Parent directories are made only if missing, and the finally block removes them only if
        // made here.
        val made = file.parentFile!!.mkdirs()
        try {
            file.writeText("""{"delspot_level": ["Other", "Model-X"]}""")
            assertEquals(listOf(SkinParamType.REMOVE_SPOT_INTENSITY.ordinal), h.call("beauty", "restrictedSkinParams").value)
            file.delete()
            // Answered from the cache, without the file.
            assertEquals(listOf(SkinParamType.REMOVE_SPOT_INTENSITY.ordinal), h.call("beauty", "restrictedSkinParams").value)
        } finally {
            file.delete()
            if (made) file.parentFile!!.delete()
        }
    }

    @Test
    fun beautySettingsReachController() {
        val controller = BeautyController.getInstance()
        // Enabling at mode level 2 sets strength 0.5, the face beautification bundle and the four
        // skin modes listed below.
        h.call("beauty", "setBeauty", mapOf("enabled" to true, "modeLevel" to 2))
        assertTrue(BeautyEffects.initialized)
        assertEquals(0.5, controller.controlParams.strength, 0.0)
        assertEquals("graphics/face_beautification.bundle", controller.advancedParams.bundle.path)
        assertEquals(mapOf(SkinParamKey.REMOVE_POUCH_INTENSITY to SkinParamMode.MODE2,
            SkinParamKey.REMOVE_NASOLABIAL_FOLDS_INTENSITY to SkinParamMode.MODE2,
            SkinParamKey.EYE_ENLARGING_INTENSITY to SkinParamMode.MODE3,
            SkinParamKey.MOUTH_INTENSITY to SkinParamMode.MODE3), controller.advancedParams.modes)
        h.call("beauty", "setBeauty", mapOf("enabled" to false, "modeLevel" to 1))
        // Disabling clears the modes and turns off both parameter sets.
        assertTrue(controller.advancedParams.modes.isEmpty())
        assertFalse(controller.advancedParams.enable)
        assertFalse(controller.controlParams.enable)
    }

    @Test
    fun releaseAndDisposeTearDown() {
        h.call("beauty", "createPreview")
        push()
        val thread = BeautyPreviewRecorder.renderThread
        h.call("beauty", "releasePreview")
        thread.join(5000)
        assertFalse(thread.isAlive)
        assertNull(BeautyPreviewRecorder.eglCore)
        assertNull(BeautyPreviewRecorder.eglSurfaceHolder)
        assertNull(BeautyPreviewRecorder.filterPipeline)
        assertNull(BeautyPreviewRecorder.outputFramebuffers)
        assertNull(BeautyPreviewRecorder.nextFrameBuffer)
        assertNull(BeautyPreviewRecorder.pendingFrameBuffer)

        // The SDK's render thread, one parameter entry, a face controller scene and a texture item to release.
        val controller = BeautyController.getInstance()
        h.call("beauty", "setBeauty", mapOf("enabled" to true))
        val sdk = controller.sdkController()
        val fuThread = HandlerThread("fu").also { it.start() }
        // Live handler threads that dispose should quit, which the joins below check.
        sdk.renderState.value.handler = Handler(fuThread.looper)
        controller.paramStore.value.params[7L] = "item"
        val face = sdk.faceController.value
        val faceThread = HandlerThread("face").also { it.start() }
        face.controllerHandler = Handler(faceThread.looper)
        face.controllerThreadId = faceThread.id
        face.sceneId = 3
        face.scenes["s"] = 3
        face.textures["tex.bundle"] = "tex"
        face.sdk.findItem("tex", "tex.bundle")
        // Clears the recorded native calls so that only those made by dispose are compared, in
        // order.
        faceunity.calls.clear()
        assertEquals("success null", h.call("beauty", "dispose").text)
        assertFalse(BeautyEffects.initialized)
        assertNull(controller.advancedParams)
        assertNull(controller.controlParams)
        assertNull(sdk.renderState.value.handler)
        fuThread.join(5000)
        faceThread.join(5000)
        assertFalse(fuThread.isAlive || faceThread.isAlive)
        assertEquals(mapOf(7L to "item"), face.releasedItems)
        assertEquals(-1, face.sceneId)
        assertTrue(face.textures.isEmpty() && face.sdk.itemMap.isEmpty())
        // Dispose destroys the scene, resets camera and human processor state, then finishes and
        // reports the device lost.
        assertEquals(listOf("fuDestroyScene", "fuOnCameraChange", "fuHumanProcessorReset", "fuDone", "fuOnDeviceLost"), faceunity.calls)
    }

    @Test
    fun orientationSetsDeviceRotation() {
        val sensors = h.app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        fun tilt(x: Float, y: Float): Int {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(floatArrayOf(x, y, 0f)).setTimestamp(0).build())
            // Sends one accelerometer reading and returns the rotation it produced.
            return BeautyEffects.deviceRotation
        }
        // Gravity along -y gives 270, along +x gives 0 and along -x gives 180.
        assertEquals(270, tilt(0f, -9.8f))
        assertEquals(270, tilt(0.5f, 0.5f)) // flat: keeps the last value
        assertEquals(0, tilt(9.8f, 0f))
        assertEquals(180, tilt(-9.8f, 0f))
        assertEquals(90, tilt(5f, 5f)) // a tie goes to y
    }
}
