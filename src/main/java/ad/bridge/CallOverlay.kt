/*
 * Holds the state and views of one floating call window. applyState copies fields from a Flutter
 * map; the update and bind methods push that state into the views; dismiss tears everything down
 * and nulls the references. Remote video is bound to videoView through RemoteVideoBinder only when
 * a remote uid, an engine handle and a ready surface all exist. VideoSurfaceListener and
 * FloatWindowAnimListener read and write these fields directly. Touches drag the window and glide
 * it to a side edge, while a tap runs listener.
 */
package ad.bridge

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import callbacks.ResultHandler
import com.sigmob.sdk.mraid.A_2
import io.agora.rtc.rawdata.base.RemoteVideoBinder
import app.connection.DeferredAction
import kotlin.math.roundToInt

/**
 * 音视频通话小窗:
 * - 视频小窗:远端视频通过 Agora [RemoteVideoBinder] 绑定到 TextureView,并显示状态/计时;
 * - 语音小窗:头像、脉动环、状态/计时。
 */
internal object CallOverlay {

    /**
     * Marks that no remote user is set or bound; bindVideo and unbindVideo treat any negative uid
     * as unbound.
     */
    const val INVALID_UID = -1
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())

    // --- 窗口 ---
    var windowManager: WindowManager? = null
    var rootView: FrameLayout? = null
    var layoutParams: WindowManager.LayoutParams? = null
    /**
     * Factor from design px to screen px, used by toPx and by the label text sizes.
     */
    var scale = 1f
    // --- 拖拽 ---
    var downRawX = 0f
    var downRawY = 0f
    var downWindowX = 0
    var downWindowY = 0
    var dragging = false
    var positionAnimator: ValueAnimator? = null
    /**
     * Runs on a tap that never passed the touch slop; dismiss clears it.
     */
    var listener: DeferredAction? = null

    /**
     * Drags the window with the finger; on release after a drag it glides to the nearer side edge,
     * and a tap without drag runs [listener].
     */
    val touchListener = View.OnTouchListener { v, event ->
        val lp = layoutParams
        val wm = windowManager
        val root = rootView
        if (lp == null || wm == null || root == null) return@OnTouchListener false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downRawX = event.rawX
                downRawY = event.rawY
                downWindowX = lp.x
                downWindowY = lp.y
                dragging = false
                // Stops an edge glide that is still running so it does not fight the finger.
                positionAnimator?.cancel()
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downRawX
                val dy = event.rawY - downRawY
                val slop = ViewConfiguration.get(v.context).scaledTouchSlop
                // Once movement exceeds the touch slop on either axis, dragging stays true until
                // the next ACTION_DOWN.
                if (Math.abs(dx) > slop || Math.abs(dy) > slop) dragging = true
                if (dragging) {
                    // Offsets are measured from the down position instead of being added per
                    // event, so rounding errors do not accumulate.
                    lp.x = downWindowX + dx.roundToInt()
                    lp.y = downWindowY + dy.roundToInt()
                    try { wm.updateViewLayout(root, lp) } catch (_: Exception) {}
                }
            }
            MotionEvent.ACTION_UP -> {
                if (dragging) {
                    val screenW = v.resources.displayMetrics.widthPixels
                    val left = toPx(12f)
                    val right = screenW - lp.width - toPx(12f)
                    // Int values, as FloatWindowAnimListener reads them.
                    val target = if (lp.x + lp.width / 2 < screenW / 2) left else right
                    positionAnimator = ValueAnimator.ofInt(lp.x, target).apply {
                        duration = 200L
                        addUpdateListener(FloatWindowAnimListener())
                        start()
                    }
                } else {
                    listener?.invoke()
                }
            }
        }
        // Consuming every event keeps the following move and up events coming to this listener.
        true
    }
    // --- 状态（applyState 写入） ---
    var mediaType = "video"
    var status = "connected"
    /**
     * Together with status, this decides isConnected; applyState resets it to 0 whenever the map
     * omits it.
     */
    var connectedAtMs = 0L
    /**
     * 0 means no engine; bindVideo then never binds, and unbindVideo skips the native remove.
     */
    var engineHandle = 0L
    var remoteUid = INVALID_UID
    var avatarUrl: String? = null
    var masked = false
    // --- 设计稿 px（applyState 写入） ---
    var widthDesign = 100f
    /**
     * Design sizes keep their previous values in applyState when a key is missing.
     */
    var heightDesign = 150f
    var radiusDesign = 8f
    // --- 视图 ---
    var videoView: TextureView? = null
    var avatarView: ImageView? = null
    var videoTimeView: TextView? = null
    var audioTimeView: TextView? = null
    var voiceAvatarView: ImageView? = null
    var pulseView: ImageView? = null
    // --- 远端视频绑定 ---
    var boundVideoUid = INVALID_UID
    /**
     * Holds the value from nativeSetupRemoteVideo and is passed back on removal. boundVideoUid
     * above is compared with remoteUid so the same user is not bound twice.
     */
    var remoteVideoHandle = 0L
    /**
     * Set by VideoSurfaceListener when the TextureView's surface becomes available and cleared
     * when it is destroyed.
     */
    var surfaceReady = false
    val workerPool = A_2(2)

    /**
     * dismiss removes any pending runs of this task from mainHandler.
     */
    val timerTask = RepeatingTick()

    const val matchParent = ViewGroup.LayoutParams.MATCH_PARENT

    /** 未接通时给脉动环加缩放+透明度循环动画,接通后清除。 */
    fun updatePulseAnimation() {
        val view = pulseView ?: return
        if (isConnected()) {
            view.clearAnimation()
            return
        }
        // Starts the loop only when no animation is attached, so repeated calls do not restart it.
        if (view.animation == null) {
            val set = AnimationSet(true)
            val scaleAnim: Animation = ScaleAnimation(
                0.92f, 1.08f, 0.92f, 1.08f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f,
            )
            // Both parts run 1.1 s each way and reverse forever: scale goes from 92% to 108%
            // around the center while alpha goes from 0.45 to 1.
            scaleAnim.duration = 1100L
            scaleAnim.repeatCount = Animation.INFINITE
            scaleAnim.repeatMode = Animation.REVERSE
            set.addAnimation(scaleAnim)
            val alphaAnim: Animation = AlphaAnimation(0.45f, 1.0f)
            alphaAnim.duration = 1100L
            alphaAnim.repeatCount = Animation.INFINITE
            alphaAnim.repeatMode = Animation.REVERSE
            set.addAnimation(alphaAnim)
            set.interpolator = AccelerateDecelerateInterpolator()
            view.startAnimation(set)
        }
    }

    /** 条件满足(有远端 uid、引擎句柄、surface 可用)时绑定远端视频,否则解绑。 */
    fun bindVideo() {
        val view = videoView ?: return
        val uid = remoteUid
        // All three must hold: a non-negative uid, a non-zero engine handle and a ready surface.
        if (uid >= 0 && engineHandle != 0L && surfaceReady) {
            // Rebinds only when the remote user changed, and removes the old binding before
            // creating the new one.
            if (boundVideoUid != uid) {
                unbindVideo()
                remoteVideoHandle = RemoteVideoBinder.nativeSetupRemoteVideo(engineHandle, view, remoteUid)
                boundVideoUid = remoteUid
            }
        } else if (boundVideoUid >= 0) {
            // When the conditions fail but a uid is still bound, the binding is dropped.
            unbindVideo()
        }
    }

    /** 视频小窗状态文字:接通后显示计时,否则显示来电/拨打中。 */
    fun updateVideoLabel() {
        val view = videoTimeView ?: return
        if (isConnected()) {
            // Text sizes are in screen px: 14 × scale for the timer and 13 × scale for the status
            // text.
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 14.0f * scale)
            view.text = formatDuration()
            return
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.0f * scale)
        // Any status other than incoming shows the calling text, including connected without a
        // start time.
        view.text = if (status == "incoming") "视频来电" else "拨打中"
    }

    /** 语音小窗状态文字:接通后显示计时,否则显示来电/拨打中。 */
    fun updateAudioLabel() {
        val view = audioTimeView ?: return
        if (isConnected()) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16.0f * scale)
            view.text = formatDuration()
            return
        }
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, 13.0f * scale)
        view.text = if (status == "incoming") "语音来电" else "拨打中"
    }

    /** 接通时长,格式 mm:ss;未接通为 00:00。 */
    fun formatDuration(): String {
        // A missing or non-positive start time, as before connecting, shows zero.
        if (connectedAtMs <= 0L) {
            return "00:00"
        }
        // A clock that reads earlier than connectedAtMs gives a negative span, which is clamped to
        // 0.
        val seconds = ((System.currentTimeMillis() - connectedAtMs) / 1000).coerceAtLeast(0L)
        // Hours wrap away: 3725 s gives 62 min, and 62 % 60 = 2, so the text is 02:05.
        val minutes = seconds / 60 % 60
        val rest = seconds % 60
        return String.format("%02d:%02d", minutes, rest)
    }

    /** 关闭小窗:停止计时与动画、解绑视频、移除窗口并清空引用。 */
    fun dismiss() {
        // The timer and the glide are stopped first so no pending callback touches views after
        // they are cleared.
        mainHandler.removeCallbacks(timerTask)
        positionAnimator?.cancel()
        positionAnimator = null
        // Unbinds while engineHandle is still set, because unbindVideo needs it for the native
        // remove.
        unbindVideo()
        val root = rootView
        val wm = windowManager
        if (root != null && wm != null) {
            try {
                wm.removeView(root)
            } catch (_: Exception) {}
        }
        // With these references nulled, later label, pulse and bind calls return early.
        rootView = null
        windowManager = null
        layoutParams = null
        videoView = null
        avatarView = null
        videoTimeView = null
        audioTimeView = null
        voiceAvatarView = null
        pulseView = null
        surfaceReady = false
        boundVideoUid = INVALID_UID
        listener = null
    }

    /**
     * Both checks are needed: status connected with connectedAtMs 0 still counts as not connected.
     */
    fun isConnected(): Boolean = status == "connected" && connectedAtMs > 0L

    /** 加载头像:空地址直接回调 null,命中缓存直接回调,否则在后台线程加载。 */
    fun loadAvatar() {
        // A null avatarUrl returns without calling back, while an empty one calls back with null.
        val url = avatarUrl ?: return
        val onResult = ResultHandler(19)
        if (url.isEmpty()) {
            onResult.invoke(null)
            return
        }
        // The cache is checked first so a known image skips the background load.
        val bitmap = AsyncHelpers.cache.get(url) as Bitmap?
        if (bitmap != null) {
            onResult.invoke(bitmap)
            return
        }
        // On a cache miss, ActionRunnable receives url and onResult and runs on
        // AsyncHelpers.executor.
        AsyncHelpers.executor.execute(ActionRunnable(1, url, onResult))
    }

    /** 从 Flutter 传来的参数更新状态;缺失项按原值或默认值处理。 */
    fun applyState(map: Map<*, *>) {
        // mediaType, status, engineHandle and the design sizes keep their previous values when the
        // key is absent or of the wrong type.
        mediaType = map["mediaType"] as? String ?: mediaType
        status = map["status"] as? String ?: status
        // connectedAtMs, remoteUid, avatarUrl and masked fall back to defaults instead. For
        // example, a map without remoteUid sets INVALID_UID, so the next bindVideo unbinds.
        connectedAtMs = (map["connectedAtMs"] as? Number)?.toLong() ?: 0L
        engineHandle = (map["engineHandle"] as? Number)?.toLong() ?: engineHandle
        remoteUid = (map["remoteUid"] as? Number)?.toInt() ?: INVALID_UID
        avatarUrl = map["avatarUrl"] as? String
        masked = (map["masked"] as? Boolean) ?: false
        widthDesign = (map["wDesign"] as? Number)?.toFloat() ?: widthDesign
        heightDesign = (map["hDesign"] as? Number)?.toFloat() ?: heightDesign
        radiusDesign = (map["radiusDesign"] as? Number)?.toFloat() ?: radiusDesign
    }

    /** 设计值 → 当前比例下的 px。 */
    fun toPx(dpv: Float): Int = (dpv * scale).roundToInt()

    /** 接通后刷新当前媒体类型对应的计时文字。 */
    @JvmStatic
    fun refreshDuration() {
        // Before connecting nothing changes, which leaves the status text set by the label
        // updates.
        if (isConnected()) {
            val text = formatDuration()
            if (mediaType == "video") {
                videoTimeView?.text = text
            } else {
                audioTimeView?.text = text
            }
        }
    }

    /** 解绑远端视频并重置绑定状态。 */
    fun unbindVideo() {
        val uid = boundVideoUid
        // The native remove runs only for a bound uid with a non-zero engine, and its errors are
        // ignored. The binding state is reset in every case.
        if (uid >= 0) {
            val handle = engineHandle
            if (handle != 0L) {
                try {
                    RemoteVideoBinder.nativeRemoveRemoteVideo(handle, uid, remoteVideoHandle)
                } catch (_: Exception) {}
            }
        }
        boundVideoUid = INVALID_UID
        remoteVideoHandle = 0L
    }
}
