package app.beauty

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import app.report.TypedHolder
import app.yuv.EncoderSession
import appcontext.AppContextHolder
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.view.TextureRegistry

/**
 * The beauty preview plugin. Dart creates a preview texture, pushes I420 frames to it, records
 * what it shows and sets the beauty effects; previewStarted and process events come back on the
 * event channel. Methods: createPreview, pushFrame {stride, width, height, rotation, bytes},
 * startRecord {path}, stopRecord, restrictedSkinParams, setBeauty {enabled, modeLevel},
 * releasePreview, dispose.
 */
class BeautyPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {
    private var channel: MethodChannel? = null
    // Kind 8: the preview texture entries by id, the texture registry, a lock.
    private var state: TypedHolder? = null
    private var orientation: OrientationListener? = null

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val context = binding.applicationContext
        BeautyPreviewRecorder.appContext = context
        AppContextHolder.context = context
        state = TypedHolder(binding.textureRegistry)
        channel = MethodChannel(binding.binaryMessenger, "app.xingliao/beauty").also { it.setMethodCallHandler(this) }
        EventChannel(binding.binaryMessenger, "app.xingliao/beauty_events").setStreamHandler(EventStreamHandler())
        // The device orientation goes to BeautyEffects.deviceRotation while the listener has a callback.
        orientation = (ServiceFactory(4)() as OrientationListener).also {
            val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            it.sensorManager = sensors
            it.callback = SigmobCallback(0)
            sensors.registerListener(it, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel?.setMethodCallHandler(null)
        channel = null
        EventChannel(binding.binaryMessenger, "app.xingliao/beauty_events").setStreamHandler(null)
        orientation?.let {
            it.callback = null
            it.sensorManager.unregisterListener(it)
        }
        orientation = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            // GL setup happens on the render thread with the first frame. A running preview is
            // released first, and its thread's teardown of the shared GL state ends before the
            // new preview starts.
            "createPreview" -> {
                BeautyPreviewRecorder.renderThread?.let { running ->
                    releasePreview()
                    running.join()
                }
                val holder = state!!
                val entry = (holder.second as TextureRegistry).createSurfaceTexture()
                synchronized(holder.third!!) {
                    @Suppress("UNCHECKED_CAST")
                    (holder.first as HashMap<Any?, Any?>)[entry.id()] = entry
                }
                BeautyPreviewRecorder.previewTexture = entry.surfaceTexture()
                val thread = HandlerThread("BeautyRender").also { it.start() }
                BeautyPreviewRecorder.renderThread = thread
                BeautyPreviewRecorder.renderHandler = Handler(thread.looper)
                result.success(entry.id())
            }
            // The frame's fields are stored as BeautyRenderTask(0) reads them (stride, width,
            // height, rotation); the task is posted once until it has taken the frame.
            "pushFrame" -> {
                val bytes = call.argument<ByteArray>("bytes")!!
                synchronized(BeautyPreviewRecorder.frameLock) {
                    var buffer = BeautyPreviewRecorder.nextFrameBuffer
                    if (buffer == null || buffer.size != bytes.size) {
                        buffer = ByteArray(bytes.size)
                        BeautyPreviewRecorder.nextFrameBuffer = buffer
                    }
                    System.arraycopy(bytes, 0, buffer, 0, bytes.size)
                    BeautyPreviewRecorder.frameStride = call.argument<Int>("stride")!!
                    BeautyPreviewRecorder.frameWidth = call.argument<Int>("width")!!
                    BeautyPreviewRecorder.frameHeight = call.argument<Int>("height")!!
                    BeautyPreviewRecorder.frameRotation = call.argument<Int>("rotation")!!
                    BeautyPreviewRecorder.hasFrame = true
                }
                val handler = BeautyPreviewRecorder.renderHandler
                if (handler != null && BeautyPreviewRecorder.renderPosted.compareAndSet(false, true)) {
                    handler.post(BeautyPreviewRecorder.renderFrameTask)
                }
                result.success(null)
            }
            // The encoder shares the preview's EGL core, so it is built on the render thread at
            // the current output size.
            "startRecord" -> {
                val path = call.argument<String>("path")!!
                val handler = BeautyPreviewRecorder.renderHandler
                if (handler == null) {
                    result.error("NO_PREVIEW", "no preview to record", null)
                    return
                }
                handler.post {
                    val reply = try {
                        val core = BeautyPreviewRecorder.eglCore ?: throw IllegalStateException("no frame rendered yet")
                        // A running session is finished before the new one replaces it.
                        BeautyPreviewRecorder.recordSession?.release()
                        BeautyPreviewRecorder.recordSession = EncoderSession(core, path, BeautyPreviewRecorder.viewWidth, BeautyPreviewRecorder.viewHeight)
                        Runnable { result.success(null) }
                    } catch (e: Exception) {
                        Runnable { result.error("RECORD_FAILED", e.message, null) }
                    }
                    BeautyPreviewRecorder.mainHandler.post(reply)
                }
            }
            "stopRecord" -> {
                val session = BeautyPreviewRecorder.recordSession
                BeautyPreviewRecorder.recordSession = null
                session?.release()
                result.success(null)
            }
            "restrictedSkinParams" -> LoadRestrictedSkinParams(result).load()
            "setBeauty" -> {
                call.argument<Boolean>("enabled")?.let { BeautyEffects.enabled = it }
                call.argument<Int>("modeLevel")?.let { BeautyEffects.modeLevel = it }
                BeautyEffects.applyBaseParams()
                BeautyEffects.applyAdvancedParams()
                BeautyEffects.initialized = true
                result.success(null)
            }
            "releasePreview" -> {
                releasePreview()
                result.success(null)
            }
            // CLEAR_BEAUTY waits on the SDK's render thread, so it runs on a thread of its own.
            "dispose" -> Thread {
                val reply = try {
                    BeautyRenderTask(2).run()
                    Runnable { result.success(null) }
                } catch (e: Exception) {
                    Runnable { result.error("DISPOSE_FAILED", e.message, null) }
                }
                BeautyPreviewRecorder.mainHandler.post(reply)
            }.start()
            else -> result.notImplemented()
        }
    }

    /** Stops the render thread and the recording, and releases the preview textures. */
    private fun releasePreview() {
        BeautyPreviewRecorder.release()
        val holder = state!!
        synchronized(holder.third!!) {
            val entries = holder.first as HashMap<*, *>
            for (entry in entries.values) (entry as TextureRegistry.SurfaceTextureEntry).release()
            entries.clear()
        }
    }
}
