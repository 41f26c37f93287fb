/*
 * Runs one of several tasks, picked by the action code, on whatever thread executes this Runnable.
 * RENDER_FRAME takes the latest frame that BeautyPreviewRecorder has published under frameLock and
 * renders it outside the lock. CLEAR_STATE releases the GL objects and EGL surfaces stored on
 * BeautyPreviewRecorder and resets its cached sizes. CLEAR_BEAUTY detaches every param set from
 * BeautyEffects' controller, drains and stops the render and face-controller threads, and resets
 * the SDK controller's cached input under its lock. GL deletions only affect the context that is
 * current on the calling thread, so CLEAR_STATE has to run where that context is current.
 */
package app.beauty

import android.app.Activity
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import app.gl.KitUtils
import ad.bridge.PluginState
import callback.RenderCallback
import com.czhj.sdk.common.utils.RomUtils
import com.faceunity.wrapper.faceunity
import com.ishumei.smantifraud.SmAntiFraud
import com.ishumei.smantifraud.l111l1111llIl
import com.sigmob.sdk.Sigmob
import dispatch.SdkDispatcher
import face.ControllerTask
import face.FaceController
import app.oaid.ActionTask
import app.oaid.DispatchTask
import java.util.concurrent.CountDownLatch

/**
 * Runs one action chosen by the action code from the companion constants. Any code not listed
 * finishes the activity held by PluginState, if that reference still resolves.
 */
class BeautyRenderTask(val action: Int) : Runnable {

    override fun run() {
        when (action) {
            RENDER_FRAME -> {
                // The flag is reset before the frame is taken rather than after rendering, so any
                // frame published while this one renders sees the flag already cleared.
                BeautyPreviewRecorder.renderPosted.set(false)
                val buffer: ByteArray
                val stride: Int
                val width: Int
                val height: Int
                val rotation: Int
                // The two buffers are swapped under frameLock. The buffer passed to onFrame is the
                // one that was nextFrameBuffer, and the old pending buffer becomes
                // nextFrameBuffer. The frame's stride, size and rotation are copied under the same
                // lock so they belong to that same frame.
                synchronized(BeautyPreviewRecorder.frameLock) {
                    // If no new frame was published since the last swap, the task returns without
                    // rendering anything.
                    if (!BeautyPreviewRecorder.hasFrame) {
                        return
                    }
                    val temp = BeautyPreviewRecorder.pendingFrameBuffer
                    BeautyPreviewRecorder.pendingFrameBuffer = BeautyPreviewRecorder.nextFrameBuffer
                    BeautyPreviewRecorder.nextFrameBuffer = temp
                    // If the swapped-in buffer is null, the task returns while still inside the
                    // lock, and hasFrame stays true.
                    buffer = BeautyPreviewRecorder.pendingFrameBuffer ?: return
                    stride = BeautyPreviewRecorder.frameStride
                    width = BeautyPreviewRecorder.frameWidth
                    height = BeautyPreviewRecorder.frameHeight
                    rotation = BeautyPreviewRecorder.frameRotation
                    // Clearing the flag makes a repeated task with no new frame stop at the check
                    // above.
                    BeautyPreviewRecorder.hasFrame = false
                }
                // Exceptions from onFrame are logged and dropped, so the runnable does not throw
                // out to the thread running it.
                try {
                    BeautyPreviewRecorder.onFrame(stride, width, height, rotation, buffer)
                } catch (e: Exception) {
                    Log.e("BeautyPreviewRecorder", "renderFrame error", e)
                }
            }
            CLEAR_STATE -> {
                // Release beauty processor, textures and framebuffers
                try {
                    // A failed release is ignored, and the field is set to null either way.
                    BeautyPreviewRecorder.recordSession?.release()
                } catch (e: Exception) {
                    // ignore
                }
                BeautyPreviewRecorder.recordSession = null
                try {
                    // Only non-empty arrays are deleted, using the whole array length as the count
                    // and 0 as the offset.
                    BeautyPreviewRecorder.outputFramebuffers?.let { if (it.isNotEmpty()) GLES20.glDeleteFramebuffers(
                        it.size, it, 0
                    ) }
                    BeautyPreviewRecorder.outputTextures?.let { if (it.isNotEmpty()) GLES20.glDeleteTextures(
                        it.size, it, 0
                    ) }
                } catch (e: Exception) {
                    // ignore
                }
                BeautyPreviewRecorder.outputFramebuffers = null
                BeautyPreviewRecorder.outputTextures = null
                BeautyPreviewRecorder.lastWidth = 0
                BeautyPreviewRecorder.lastHeight = 0
                BeautyPreviewRecorder.viewWidth = 0
                BeautyPreviewRecorder.viewHeight = 0
                // These are set to -1 while the sizes above go to 0, so a later cache check does
                // not match a real frame value of 0.
                BeautyPreviewRecorder.lastCoordsRotation = -1
                BeautyPreviewRecorder.lastCoordsStride = -1
                BeautyPreviewRecorder.lastCoordsWidth = -1
                // 释放原有初始化过的资源
                BeautyPreviewRecorder.filterPipeline?.let {
                    // Exactly three textures are deleted from filterPipeline.textures, so that
                    // array must hold at least three names.
                    GLES20.glDeleteTextures(3, it.textures, 0)
                    GLES20.glDeleteProgram(it.program)
                }
                BeautyPreviewRecorder.filterPipeline = null
                BeautyPreviewRecorder.overlayRenderer?.let {
                    GLES20.glDeleteProgram(it.program)
                    // The program id is set to -1 before the renderer reference is dropped.
                    it.program = -1
                }
                BeautyPreviewRecorder.overlayRenderer = null
                // The surface holder is released first, then the EGL core, then the preview
                // surface.
                BeautyPreviewRecorder.eglSurfaceHolder?.release()
                BeautyPreviewRecorder.eglSurfaceHolder = null
                BeautyPreviewRecorder.eglCore?.releaseGl()
                BeautyPreviewRecorder.eglCore = null
                BeautyPreviewRecorder.previewSurface?.release()
                BeautyPreviewRecorder.previewSurface = null
            }

            CLEAR_BEAUTY -> {
                // The flag is cleared first, before any params are detached.
                BeautyEffects.initialized = false
                val controller = BeautyEffects.beautyController
                // Each param slot is set to null only when it currently holds a value.
                if (controller.advancedParams != null) {
                    controller.setAdvancedParams(null)
                }
                if (controller.extraParams != null) {
                    controller.setExtraParams(null)
                }
                if (controller.controlParams != null) {
                    controller.setControlParams(null)
                }
                if (controller.effectList.value.items().isNotEmpty()) {
                    controller.effectList.value.clear()
                }
                // Wait for the render thread to finish its pending work, then stop it
                val renderState = controller.sdkController().renderState.value
                // Posts a RenderCallback with code 7 and blocks on the latch. The wait has no
                // timeout, so this thread stays blocked until that callback counts down.
                renderState.handler?.let { handler ->
                    val latch = CountDownLatch(1)
                    handler.post(RenderCallback(latch, renderState, 7, false))
                    latch.await()
                }
                // Pending messages are removed and the looper is quit only after the wait, so the
                // posted callback has already run by then.
                renderState.handler?.removeCallbacksAndMessages(null)
                renderState.handler?.looper?.quitSafely()
                renderState.handler = null
                val paramStore = controller.paramStore.value
                // Each stored entry is released on the store's face controller before the map is
                // cleared; the face controller itself is then released on its own thread.
                run {
                    val params = paramStore.params
                    for (entry in params.entries) {
                        // Each key is cast through Number to Long. A key that is not a Number
                        // throws ClassCastException and stops the clear.
                        paramStore.faceController.value.releaseItem((entry.key as Number).toLong(), entry.value)
                    }
                    params.clear()
                    // Run the release on the face controller thread and wait for it, then stop that thread
                    val faceController = controller.sdkController().faceController.value
                    // A DispatchTask with code 1 is the release step that ActionTask runs and
                    // signals on the latch.
                    val releaseAction = DispatchTask(faceController, 1)
                    if (faceController.controllerHandler != null) {
                        val latch = CountDownLatch(1)
                        val task = ActionTask(3, latch, faceController, releaseAction)
                        if (faceController.controllerHandler == null) {
                            val thread = HandlerThread("KIT_" + FaceController::class.java.simpleName)
                            thread.start()
                            faceController.controllerHandler = Handler(thread.looper)
                            faceController.controllerThreadId = faceController.controllerHandler!!.looper.thread.id
                        }
                        // On the controller thread itself the task runs inline. Posting it and
                        // then awaiting the latch from the same thread would block the looper that
                        // has to run it.
                        if (Thread.currentThread().id == faceController.controllerThreadId) {
                            task.invoke()
                        } else {
                            faceController.controllerHandler!!.post(ControllerTask(0, task))
                        }
                        latch.await()
                    }
                    faceController.controllerHandler?.removeCallbacksAndMessages(null)
                    faceController.controllerHandler?.looper?.quitSafely()
                    faceController.controllerHandler = null
                }
                val sdkController = controller.sdkController()
                // All resets happen under sdkController.lock, so code that takes the same lock
                // does not see a half-reset controller.
                synchronized(sdkController.lock) {
                    sdkController.lastCameraFacing = -1
                    sdkController.lastInputData = null
                    sdkController.lastInputConfig = null
                    sdkController.lastWidth = -1
                    sdkController.lastHeight = -1
                    sdkController.cachedOutput = null
                    sdkController.cachedBuffer = null
                    sdkController.cachedTexture = null
                    sdkController.lastFrameTime = -1L
                    sdkController.frameCount = 0
                    SdkDispatcher.getInstance().reset()
                    sdkController.loadedBundles.clear()
                    KitUtils.debug("KIT_SDKController", "fuOnCameraChange")
                    // The four faceunity calls run in this fixed order, after the cached fields
                    // are reset and while the lock is still held.
                    faceunity.fuOnCameraChange()
                    KitUtils.debug("KIT_SDKController", "fuHumanProcessorReset")
                    faceunity.fuHumanProcessorReset()
                    KitUtils.debug("KIT_SDKController", "fuDone")
                    faceunity.fuDone()
                    KitUtils.debug("KIT_SDKController", "fuOnDeviceLost")
                    faceunity.fuOnDeviceLost()
                }
            }

            // This code is accepted but does nothing.
            MOTION_BG_ON -> {
            }

            // Codes 4 to 7 each make one static library call and ignore any result.
            CLE_SP -> {
                RomUtils.getRomInfo()
            }

            CLE_SP_1 -> {
                SmAntiFraud.l111l11111lIl()
            }

            CLE_SP_2 -> {
                l111l1111llIl.l111l11111Il()
            }

            CLE_SP_3 -> {
                Sigmob.updateLocationMonitor()
            }
            else -> {
                // The activity is finished only if the reference resolves. A value that is not an
                // Activity makes the cast throw.
                val activity = PluginState.activityRef?.get() as Activity?
                activity?.finish()
            }
        }
    }

    companion object Companion {
        /**
         * Codes run from 0 to 7. Any other int falls to the else branch and finishes the activity.
         */
        private const val RENDER_FRAME = 0
        private const val CLEAR_STATE = 1
        private const val CLEAR_BEAUTY = 2
        private const val MOTION_BG_ON = 3
        private const val CLE_SP = 4
        private const val CLE_SP_1 = 5
        private const val CLE_SP_2 = 6
        private const val CLE_SP_3 = 7
    }
}
