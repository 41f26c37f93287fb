/*
 * Routes Flutter method-channel calls to Android system services and SDK entry points, with each
 * ChannelRouter instance answering only the method group picked by its fixed channelId.
 * onMethodCall switches first on channelId and then on call.method, reads the arguments, calls the
 * platform or SDK, and replies through result. Calls that finish later (OAID, ad init, splash and
 * reward) share an AtomicBoolean with their callback so only the first reply goes out. The
 * call-overlay branch builds its views and window parameters into the shared CallOverlay object,
 * so update and hide only act on what an earlier show created. WebView calls go through
 * handleWebCall, which posts work to PluginState's main handler.
 */
package ad.bridge

import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.PowerManager
import android.provider.Settings
import android.view.Gravity
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import ads.MediationAds
import app.connection.DeferredAction
import app.connection.DeferredTask
import com.galnorex.game.ren.xing_liao.AppForegroundService
import com.galnorex.game.ren.xing_liao.MainActivity
import com.tencent.bugly.crashreport.CrashReport
import oaid.OaidCallback
import openinstall.OpenInstallHelper
import logging.AdLogger
import app.beauty.BeautyRenderTask
import ui.RoundOutlineProvider
import web.WebViewLauncher
import io.flutter.FlutterInjector
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.openinstall.sdk.ge
import io.rong.push.RongPushPlugin
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.roundToInt

/**
 * 平台通道路由：按通道编号 [channelId] 分发 Flutter 平台通道调用。
 */
class ChannelRouter(
    val activity: MainActivity,
    val channelId: Int
) : MethodChannel.MethodCallHandler {

    /**
     * The outer when picks a method group by channelId, and the inner check or when picks the
     * method by name, with unknown names answered by notImplemented. Branches that reject empty
     * arguments reply INVALID_ARGS and return at once, so the later success reply is never reached
     * and each call gets one reply.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (channelId) {
            // Channel 0 answers only init and passes PrivacyGate.initOnce's return value straight
            // back to Dart. A missing enableOaid argument counts as false.
            0 -> {
                if (call.method == "init") {
                    try {
                        val enableOaid = call.argument<Boolean>("enableOaid") ?: false
                        result.success(PrivacyGate.initOnce(activity, enableOaid))
                    } catch (e: Exception) {
                        result.error("JULIANG_INIT_FAILED", e.message, null)
                    }
                } else {
                    result.notImplemented()
                }
            }

            1 -> {
                if (call.method == "init") {
                    try {
                        // Push is registered with the application context rather than the
                        // activity, so the registration does not hold on to this activity
                        // instance.
                        RongPushPlugin.init(activity.applicationContext)
                        result.success(true)
                    } catch (e: Exception) {
                        result.error("RONG_PUSH_INIT_FAILED", e.message, null)
                    }
                } else {
                    result.notImplemented()
                }
            }

            // Channel 2 drives the floating call window. Every view, the window manager and the
            // layout params are stored on CallOverlay because later update and hide calls arrive
            // as new MethodCall objects and can only reach the window through that shared state.
            2 -> {
                val ctx = activity
                when (call.method) {
                    "canDrawOverlays" -> result.success(Settings.canDrawOverlays(ctx))
                    "requestOverlayPermission" -> {
                        try {
                            // 引导用户授予"显示在其他应用上层"
                            val intent = Intent(
                                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:${ctx.packageName}")
                            )
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            ctx.startActivity(intent)
                            // Success only means the settings screen was opened. The user's choice
                            // has to be read again later through canDrawOverlays.
                            result.success(true)
                        } catch (e: Exception) { result.error("OVERLAY_PERMISSION_FAILED", e.message, null) }
                    }
                    "show" -> {
                        // A missing or non-map argument becomes an empty map, so applyState still
                        // runs, just with no entries.
                        val args = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
                        // The listener is created before the permission check, but it is only
                        // installed on CallOverlay when the overlay can be drawn.
                        val cb = DeferredAction(ctx, 11)
                        // Without overlay permission nothing is built and nothing is stored, yet
                        // the call still replies true at the end of the branch.
                        if (Settings.canDrawOverlays(ctx)) {
                            // dismiss runs before any new view is stored on CallOverlay, so
                            // whatever it tears down belongs to an earlier show.
                            CallOverlay.dismiss()
                            CallOverlay.listener = cb
                            val appCtx = ctx.applicationContext
                            // Design values assume a 375-unit-wide layout. On a 1080-px-wide
                            // screen scale is 1080 / 375 = 2.88, and every design size below is
                            // multiplied by it.
                            CallOverlay.scale = appCtx.resources.displayMetrics.widthPixels / 375f
                            // applyState runs before any view is built, so any state it sets from
                            // args is in place before mediaType is read to choose the layout.
                            CallOverlay.applyState(args)

                            val wm = appCtx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
                            CallOverlay.windowManager = wm

                            // The root clips its children to a rounded outline of radiusDesign *
                            // scale pixels. It also carries the shared touch listener, so touches
                            // anywhere on the window reach CallOverlay.
                            val root = FrameLayout(appCtx).apply {
                                outlineProvider = RoundOutlineProvider(CallOverlay.radiusDesign * CallOverlay.scale, 1)
                                clipToOutline = true
                                setOnTouchListener(CallOverlay.touchListener)
                            }
                            CallOverlay.rootView = root

                            // Video mode stacks three layers in the order they are added: the
                            // TextureView, an avatar cover above it, and a time strip at the
                            // bottom.
                            if (CallOverlay.mediaType == "video") {
                                // 视频模式：TextureView 画面
                                val tv = TextureView(appCtx).apply { surfaceTextureListener = VideoSurfaceListener() }
                                CallOverlay.videoView = tv
                                root.addView(tv, FrameLayout.LayoutParams(CallOverlay.matchParent, CallOverlay.matchParent))

                                // 头像占位层
                                val av = ImageView(appCtx).apply {
                                    scaleType = ImageView.ScaleType.CENTER_CROP
                                    setBackgroundColor(Color.BLACK)
                                    // The avatar starts hidden; its real visibility is set a few
                                    // lines below, once the timer label exists.
                                    visibility = View.GONE
                                }
                                CallOverlay.avatarView = av
                                root.addView(av, FrameLayout.LayoutParams(CallOverlay.matchParent, CallOverlay.matchParent))

                                // 底部计时
                                val bottomTime = TextView(appCtx).apply {
                                    setTextColor(Color.WHITE)
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER
                                    setPadding(0, CallOverlay.toPx(12f), 0, CallOverlay.toPx(10f))
                                    // The gradient runs from translucent black at the bottom to
                                    // fully transparent at the top, which keeps the white time
                                    // text readable over bright video.
                                    background = GradientDrawable(
                                        GradientDrawable.Orientation.BOTTOM_TOP,
                                        intArrayOf(0x99000000.toInt(), 0x00000000)
                                    )
                                }
                                CallOverlay.videoTimeView = bottomTime
                                root.addView(
                                    bottomTime,
                                    FrameLayout.LayoutParams(
                                        CallOverlay.matchParent, ViewGroup.LayoutParams.WRAP_CONTENT
                                    ).apply { gravity = Gravity.BOTTOM }
                                )
                                CallOverlay.updateVideoLabel()
                                // 远端未就绪或画面被遮挡时显示头像
                                val avatarVisible = CallOverlay.remoteUid < 0 || CallOverlay.masked
                                CallOverlay.avatarView?.visibility = if (avatarVisible) View.VISIBLE else View.GONE
                            } else {
                                // 语音模式：半透明背景 + 计时 + 头像光晕
                                val bg = GradientDrawable().apply {
                                    setColor(0x802F223C.toInt())
                                    cornerRadius = CallOverlay.radiusDesign * CallOverlay.scale
                                    // The stroke is half a design unit, rounded and clamped to at
                                    // least 1 px. At scale 2.88 that gives round(1.44) = 1, and at
                                    // scale 4 it gives 2.
                                    setStroke((0.5f * CallOverlay.scale).roundToInt().coerceAtLeast(1), 0x33E6A8FF)
                                }
                                root.background = bg

                                val column = LinearLayout(appCtx).apply {
                                    orientation = LinearLayout.VERTICAL
                                    gravity = Gravity.CENTER
                                    // Clipping is off on both the column and the avatar stack, so
                                    // the 98-unit glow can draw beyond the 74-unit box that holds
                                    // it.
                                    clipChildren = false
                                    clipToPadding = false
                                }
                                root.addView(
                                    column,
                                    FrameLayout.LayoutParams(CallOverlay.matchParent, CallOverlay.matchParent).apply {
                                        // A 16-unit margin on every side keeps the column away
                                        // from the rounded border and its stroke.
                                        val m = CallOverlay.toPx(16f)
                                        setMargins(m, m, m, m)
                                    }
                                )

                                val time = TextView(appCtx).apply {
                                    setTextColor(Color.WHITE)
                                    typeface = Typeface.DEFAULT_BOLD
                                    gravity = Gravity.CENTER
                                }
                                CallOverlay.audioTimeView = time
                                column.addView(time)

                                // An empty 10-unit-high view acts as a spacer between the time
                                // text and the avatar stack.
                                column.addView(View(appCtx), LinearLayout.LayoutParams(
                                    CallOverlay.matchParent, CallOverlay.toPx(10f)
                                ))

                                val stack = FrameLayout(appCtx).apply { clipChildren = false }
                                val pulse = ImageView(appCtx)
                                CallOverlay.pulseView = pulse
                                // The glow bitmap is read from the Flutter asset bundle through
                                // its lookup key. Any failure leaves glow null, and the pulse view
                                // then stays blank.
                                val glow = try {
                                    val key = FlutterInjector.instance().flutterLoader()
                                        .getLookupKeyForAsset("assets/icons/call_float_avatar_glow.png")
                                    appCtx.assets.open(key).use { BitmapFactory.decodeStream(it) }
                                } catch (_: Exception) { null }
                                if (glow != null) pulse.setImageBitmap(glow)
                                // The 98-unit glow and the 60-unit avatar are both centered in the
                                // same stack, so the glow shows as a ring about 19 units wide
                                // around the avatar.
                                stack.addView(pulse, FrameLayout.LayoutParams(CallOverlay.toPx(98f), CallOverlay.toPx(98f), Gravity.CENTER))

                                val avatar = ImageView(appCtx).apply { scaleType = ImageView.ScaleType.CENTER_CROP }
                                CallOverlay.voiceAvatarView = avatar
                                stack.addView(avatar, FrameLayout.LayoutParams(CallOverlay.toPx(60f), CallOverlay.toPx(60f), Gravity.CENTER))

                                column.addView(stack, LinearLayout.LayoutParams(CallOverlay.toPx(74f), CallOverlay.toPx(74f)))

                                CallOverlay.updateAudioLabel()
                                CallOverlay.updatePulseAnimation()
                            }

                            // From API 26 an overlay window must use TYPE_APPLICATION_OVERLAY.
                            // Older releases fall back to TYPE_PHONE.
                            val wType = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            else
                                @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE

                            // The window is sized from the design width and height.
                            // FLAG_NOT_FOCUSABLE keeps key input with whatever is underneath, so
                            // the overlay never takes focus from the app in front.
                            val lp = WindowManager.LayoutParams(
                                CallOverlay.toPx(CallOverlay.widthDesign),
                                CallOverlay.toPx(CallOverlay.heightDesign),
                                wType,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT
                            ).apply {
                                // With START|TOP gravity, x and y are offsets from the top-left
                                // corner. x = screen width − window width − 12 units puts the
                                // right edge 12 units in from the screen's right side.
                                gravity = Gravity.START or Gravity.TOP
                                // 右上角：屏宽 - 浮窗宽 - 右边距
                                x = appCtx.resources.displayMetrics.widthPixels -
                                    CallOverlay.toPx(CallOverlay.widthDesign) - CallOverlay.toPx(12f)
                                // 顶部：状态栏高度 + 50
                                val resId = appCtx.resources.getIdentifier("status_bar_height", "dimen", "android")
                                // A resource id of 0 means the system dimen was not found. In that
                                // case 24 design units are used as the status bar height.
                                val statusBarPx = if (resId > 0) appCtx.resources.getDimensionPixelSize(resId)
                                else CallOverlay.toPx(24f)
                                y = CallOverlay.toPx(50f) + statusBarPx
                            }

                            CallOverlay.layoutParams = lp
                            // If adding the window throws, the overlay state is cleared and the
                            // call still reports true. The return leaves onMethodCall, so the
                            // success at the end of the branch is not sent a second time.
                            try {
                                wm.addView(root, lp)
                            } catch (_: Exception) {
                                CallOverlay.dismiss()
                                result.success(true)
                                return
                            }

                            // The avatar loads only after the window is attached, so a failed
                            // addView never starts a load.
                            CallOverlay.loadAvatar()

                            // 已接通时启动计时
                            CallOverlay.mainHandler.removeCallbacks(CallOverlay.timerTask)
                            // Removing the task first means at most one timerTask is queued.
                            // Repeated show or update calls therefore cannot make the timer tick
                            // more than once per cycle.
                            if (CallOverlay.isConnected()) {
                                CallOverlay.mainHandler.post(CallOverlay.timerTask)
                            }
                        }
                        result.success(true)
                    }
                    "update" -> {
                        val args = call.arguments as? Map<*, *> ?: emptyMap<String, Any>()
                        // With no overlay on screen, update does nothing but is still answered
                        // true, so it can never create a window.
                        if (CallOverlay.rootView != null) {
                            // The previous URL is kept so the avatar is reloaded only when
                            // applyState actually changed it.
                            val prevAvatar = CallOverlay.avatarUrl
                            CallOverlay.applyState(args)
                            // In video mode every update rebinds the video and recomputes avatar
                            // visibility, because remoteUid or masked may have changed in args.
                            if (CallOverlay.mediaType == "video") {
                                CallOverlay.bindVideo()
                                CallOverlay.avatarView?.visibility =
                                    if (CallOverlay.remoteUid < 0 || CallOverlay.masked) View.VISIBLE else View.GONE
                                CallOverlay.updateVideoLabel()
                            } else {
                                CallOverlay.updateAudioLabel()
                                CallOverlay.updatePulseAnimation()
                            }
                            if (CallOverlay.avatarUrl != prevAvatar) CallOverlay.loadAvatar()
                            CallOverlay.mainHandler.removeCallbacks(CallOverlay.timerTask)
                            if (CallOverlay.isConnected()) CallOverlay.mainHandler.post(CallOverlay.timerTask)
                            // refreshDuration runs after the timer is rescheduled, so the label is
                            // updated at once rather than waiting for the next tick.
                            CallOverlay.refreshDuration()
                        }
                        result.success(true)
                    }
                    "hide" -> {
                        // hide always replies true, whether or not a window was showing.
                        CallOverlay.dismiss()
                        result.success(true)
                    }
                    else -> result.notImplemented()
                }
            }

            3 -> {
                // Channel 3 reads active, defaulting to false, and queues the task on the UI
                // thread. The reply goes out right away, before that task runs.
                if (call.method == "setCallScreenActive") {
                    val active = call.argument<Boolean>("active") ?: false
                    val act = activity
                    act.runOnUiThread(com.netease.nis.alivedetected.CallScreenModeTask(act, active, 1))
                    result.success(true)
                } else {
                    result.notImplemented()
                }
            }

            4 -> {
                val ctx = activity
                when (call.method) {
                    // 仅 MIUI 检查「后台弹出界面」权限（AppOps 10021）；其它系统返回 false
                    "canPopupFromBackground" -> {
                        // allowed starts false, so systems without the version property, and any
                        // reflection failure, both report false.
                        var allowed = false
                        if (!MainActivity.getSystemProperty("ro.miui.ui.version.name").isBlank()) {
                            try {
                                val appOps = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                                // The int-op overload of checkOpNoThrow is reached through
                                // reflection. Only MODE_ALLOWED counts as granted, so ignored,
                                // errored and default modes all give false.
                                val m = AppOpsManager::class.java.getMethod(
                                    "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java)
                                val mode = m.invoke(
                                    appOps, 10021, android.os.Process.myUid(), ctx.packageName) as Int
                                allowed = mode == AppOpsManager.MODE_ALLOWED
                            } catch (_: Exception) { allowed = false }
                        }
                        result.success(allowed)
                    }
                    "requestPopupFromBackground", "requestShowOnLockScreen" -> {
                        // Only the first matching branch of the when adds intents. A device
                        // matching several checks gets the intents of the earliest branch, and a
                        // device matching none gets an empty list.
                        val candidates = mutableListOf<Intent>()
                        when {
                            !MainActivity.getSystemProperty("ro.miui.ui.version.name").isBlank() -> candidates += Intent("miui.intent.action.APP_PERM_EDITOR").apply {
                                setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity")
                                putExtra("extra_pkgname", ctx.packageName)
                            }
                            // Matches either the ROM property or a lowercased manufacturer in the
                            // listed set. Both component names are then tried in the order they
                            // were added.
                            !MainActivity.getSystemProperty("ro.build.version.opporom").isBlank() || Build.MANUFACTURER.lowercase() in listOf("oppo", "realme", "oneplus") -> {
                                candidates += Intent().setComponent(ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"))
                                candidates += Intent().setComponent(ComponentName("com.oplus.safecenter", "com.oplus.safecenter.permission.startup.StartupAppListActivity"))
                            }
                            // This branch matches the OS version property or a MANUFACTURER string
                            // containing lowercase "vivo", and adds one intent carrying the
                            // package name.
                            !MainActivity.getSystemProperty("ro.vivo.os.version").isBlank() || Build.MANUFACTURER.contains("vivo") ->
                                candidates += Intent().setComponent(ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"))
                                    .putExtra("packagename", ctx.packageName)
                        }
                        var launched = false
                        // The loop stops at the first intent whose startActivity does not throw. A
                        // missing component throws, and the loop moves on to the next candidate.
                        for (intent in candidates) {
                            try {
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                ctx.startActivity(intent)
                                launched = true
                                break
                            } catch (_: Exception) {}
                        }
                        // When no candidate started, including the empty-list case, the app
                        // details settings page is opened instead. A failure there is ignored as
                        // well.
                        if (!launched) {
                            try {
                                ctx.startActivity(Intent(
                                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.parse("package:${ctx.packageName}")
                                ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                            } catch (_: Exception) {}
                        }
                        // The reply is always true, whichever screen, if any, was opened.
                        result.success(true)
                    }
                    "canShowOnLockScreen" -> result.success(false)
                    else -> result.notImplemented()
                }
            }

            5 -> {
                val ctx = activity
                when (call.method) {
                    "startService" -> {
                        // Missing serviceTypes, title or text become an empty list or empty
                        // strings, so the service always receives all three extras.
                        val types = call.argument<List<String>>("serviceTypes") ?: emptyList()
                        val title = call.argument<String>("title") ?: ""
                        val text = call.argument<String>("text") ?: ""
                        try {
                            val intent = Intent(ctx, AppForegroundService::class.java).apply {
                                action = "com.galnorex.game.ren.xing_liao.foreground.START"
                                // putStringArrayListExtra requires an ArrayList, so the Dart list
                                // is copied into one.
                                putStringArrayListExtra("service_types", ArrayList(types))
                                putExtra("title", title)
                                putExtra("text", text)
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // From API 26 the start goes through
                                // ForegroundNotifications.startForegroundService. Older releases
                                // use a plain startService.
                                com.kwad.sdk.core.download.b.ForegroundNotifications.startForegroundService(ctx, intent)
                            } else {
                                ctx.startService(intent)
                            }
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("FGS_START_FAILED", e.message, null)
                        }
                    }
                    "stopService" -> {
                        try {
                            val intent = Intent(ctx, AppForegroundService::class.java).apply {
                                action = "com.galnorex.game.ren.xing_liao.foreground.STOP"
                            }
                            // Stopping is sent as the STOP action through startService rather than
                            // stopService, so the service receives it like any other start
                            // command.
                            ctx.startService(intent)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("FGS_STOP_FAILED", e.message, null)
                        }
                    }
                    "isIgnoringBatteryOptimizations" -> {
                        // ok starts true and is reset to true on any exception, so a failed
                        // PowerManager lookup reports the app as already exempt.
                        var ok = true
                        try {
                            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
                            ok = pm.isIgnoringBatteryOptimizations(ctx.packageName)
                        } catch (e: Exception) { ok = true }
                        result.success(ok)
                    }
                    "requestIgnoreBatteryOptimization" -> {
                        try {
                            // If the request dialog cannot be started, the app details page is
                            // tried. If both fail, the call still goes on to reply.
                            ctx.startActivity(
                                Intent(
                                    Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                                    Uri.parse("package:${ctx.packageName}")
                                )
                            )
                        } catch (e: Exception) {
                            try {
                                ctx.startActivity(
                                    Intent(
                                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.parse("package:${ctx.packageName}")
                                    )
                                )
                            } catch (_: Exception) { }
                        }
                        // The state is read right after startActivity returns, before the user can
                        // answer the dialog, so it reflects the setting as it was beforehand.
                        var ok = true
                        try {
                            val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
                            ok = pm.isIgnoringBatteryOptimizations(ctx.packageName)
                        } catch (_: Exception) { ok = true }
                        result.success(ok)
                    }
                    else -> result.notImplemented()
                }
            }

            // isSupported is true only from API 33, even though setHideRecentsPreview also works
            // below it through FLAG_SECURE.
            6 -> {
                // API 33(T)+ 原生 setRecentsScreenshotEnabled；API≤32 退化为 FLAG_SECURE。
                val ctx = activity
                when (call.method) {
                    "isSupported" -> result.success(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                    "setHideRecentsPreview" -> {
                        // A missing hide argument counts as true, so the preview is hidden by
                        // default.
                        val hide = call.argument<Boolean>("hide") ?: true
                        // Both the window change and the reply run inside the UI-thread task, so
                        // Dart gets its answer only after the change has been applied.
                        activity.runOnUiThread {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                                try { ctx.setRecentsScreenshotEnabled(!hide); result.success(true) }
                                catch (e: Exception) { result.error("RECENTS_GUARD_FAILED", e.message, null) }
                            } else {
                                // ≤API32：FLAG_SECURE 防截屏（最近任务同样不出截图），无精细开关
                                try {
                                    // When window is null, the safe call skips the flag change and
                                    // the call still replies true.
                                    if (hide) ctx.window?.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
                                    else ctx.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
                                    result.success(true)
                                } catch (e: Exception) { result.error("RECENTS_GUARD_FAILED", e.message, null) }
                            }
                        }
                    }
                    else -> result.notImplemented()
                }
            }

            7 -> {
                val ctx = activity
                when (call.method) {
                    "getAndroidId" -> {
                        result.success(Settings.Secure.getString(ctx.contentResolver, Settings.Secure.ANDROID_ID))
                    }
                    "getOaid" -> {
                        // done is shared with OaidCallback. Whichever side first flips it from
                        // false to true sends the reply, so an exception and a later callback
                        // never both answer.
                        val done = AtomicBoolean(false)
                        try {
                            ZxOpenIdProvider.fetchOpenId(ctx, OaidCallback(4, done, ctx, result))
                        } catch (e: Exception) {
                            // If fetchOpenId throws first, the fallback reply is an empty string,
                            // sent on the UI thread.
                            if (done.compareAndSet(false, true)) ctx.runOnUiThread { result.success("") }
                        }
                    }
                    "getChannel" -> {
                        // Any exception while reading the channel becomes a null reply rather than
                        // an error.
                        val channel = try {
                            mediation.MediationAds.getChannel(ctx.applicationContext)
                        } catch (e: Exception) { null }
                        result.success(channel)
                    }
                    else -> result.notImplemented()
                }
            }

            8 -> {
                val ctx = activity
                when (call.method) {
                    "init" -> {
                        val appId = call.argument<String>("appId")
                        val debug = call.argument<Boolean>("debug") ?: false
                        // A missing or empty appId is rejected before the crash report SDK is
                        // touched.
                        if (appId.isNullOrEmpty()) {
                            result.error("INVALID_ARGS", "appId 不能为空", null)
                            return
                        }
                        try {
                            // The strategy is built with default settings and passed in alongside
                            // appId and debug.
                            val strategy = CrashReport.UserStrategy(ctx.applicationContext)
                            CrashReport.initCrashReport(ctx.applicationContext, appId, debug, strategy)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("BUGLY_INIT_FAILED", e.message, null)
                        }
                    }
                    "setUserId" -> {
                        val userId = call.argument<String>("userId")
                        if (userId.isNullOrEmpty()) {
                            result.error("INVALID_ARGS", "userId 不能为空", null)
                            return
                        }
                        try {
                            CrashReport.setUserId(ctx.applicationContext, userId)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("BUGLY_SET_USER_FAILED", e.message, null)
                        }
                    }
                    "postException" -> {
                        // Missing message or detail become empty strings, so postException always
                        // gets non-null text and stack.
                        val error = call.argument<String>("message") ?: ""
                        val stack = call.argument<String>("detail") ?: ""
                        try {
                            // The Dart error is reported under the name "DartError", with message
                            // as the text and detail as the stack.
                            CrashReport.postException(8, "DartError", error, stack, null)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("BUGLY_POST_FAILED", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }

            9 -> {
                val ctx = activity
                when (call.method) {
                    "init" -> {
                        val appId = call.argument<String>("appId")
                        if (appId.isNullOrEmpty()) {
                            result.error("INVALID_ARGS", "appId 不能为空", null)
                            return
                        }
                        val appName = call.argument<String>("appName") ?: ""
                        val debug = call.argument<Boolean>("debug") ?: false
                        val localConfig = call.argument<String>("localConfig") ?: ""
                        // done is shared with CompletionCallback, so either the callback or the
                        // catch below replies, but never both.
                        val done = AtomicBoolean(false)
                        try {
                            AdSdkInitializer.init(ctx, appId, appName, debug, localConfig,
                                CompletionCallback(done, ctx, result, 0))
                        } catch (e: Exception) {
                            if (done.compareAndSet(false, true)) result.error("PANGLE_INIT_FAILED", e.message, null)
                        }
                    }
                    "showSplashAd" -> {
                        val codeId = call.argument<String>("codeId")
                        if (codeId.isNullOrEmpty()) {
                            result.error("INVALID_ARGS", "codeId 不能为空", null)
                            return
                        }
                        val dm = ctx.resources.displayMetrics
                        // Width and height default to the display size, and the timeout defaults
                        // to 5000 ms. On a 1080 × 2340 screen with no arguments, the splash is
                        // requested at 1080 × 2340 with a 5000 ms timeout.
                        val w = call.argument<Int>("widthPx") ?: dm.widthPixels
                        val h = call.argument<Int>("heightPx") ?: dm.heightPixels
                        val timeout = call.argument<Int>("timeoutMs") ?: 5000
                        val done = AtomicBoolean(false)
                        try {
                            AdLogger.showSplash(ctx, codeId, w, h, timeout,
                                DeferredTask(2, done, ctx, result))
                        } catch (e: Exception) {
                            if (done.compareAndSet(false, true)) result.error("PANGLE_SPLASH_FAILED", e.message, null)
                        }
                    }
                    "showRewardAd" -> {
                        val codeId = call.argument<String>("codeId")
                        if (codeId.isNullOrEmpty()) {
                            result.error("INVALID_ARGS", "codeId 不能为空", null)
                            return
                        }
                        val rewardName = call.argument<String>("rewardName") ?: ""
                        // A missing rewardAmount becomes 1, a missing rewardName an empty string,
                        // and a missing muted false.
                        val rewardAmount = call.argument<Int>("rewardAmount") ?: 1
                        val muted = call.argument<Boolean>("muted") ?: false
                        val done = AtomicBoolean(false)
                        try {
                            MediationAds.showRewardAd(ctx, codeId, rewardName, rewardAmount, muted,
                                CompletionCallback(done, ctx, result, 1))
                        } catch (e: Exception) {
                            if (done.compareAndSet(false, true)) result.error("PANGLE_REWARD_FAILED", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }

            // Channel 10 is handled entirely by handleWebCall.
            10 -> handleWebCall(call, result)

            11 -> {
                val ctx: Context = activity
                when (call.method) {
                    "enqueueApkDownload" -> {
                        val url = call.argument<String>("url")
                        val fileName = call.argument<String>("fileName")
                        // Both url and fileName must be non-empty before a request is built. title
                        // may be missing and then gets a default.
                        if (url.isNullOrEmpty() || fileName.isNullOrEmpty()) {
                            result.error("INVALID_ARGS", "url / fileName 不能为空", null)
                            return
                        }
                        val title = call.argument<String>("title")
                        try {
                            // The request marks the file as an APK, shows a notification during
                            // and after the download, and saves it under fileName in the public
                            // Downloads directory.
                            val request = DownloadManager.Request(Uri.parse(url))
                                .setMimeType("application/vnd.android.package-archive")
                                .setTitle(title ?: "下载更新")
                                .setNotificationVisibility(
                                    DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                                )
                                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName)
                            val dm = ctx.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                            // The reply is the long download ID returned by enqueue. Failures,
                            // such as a URL that Uri.parse accepts but DownloadManager rejects,
                            // come back as ENQUEUE_FAILED.
                            result.success(dm.enqueue(request))
                        } catch (e: Exception) {
                            result.error("ENQUEUE_FAILED", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }

            else -> {
                // Every channelId outside 0–11, including negative values, lands in this branch.
                val ctx = activity
                when (call.method) {
                    "init" -> {
                        try {
                            OpenInstallHelper.init(ctx.applicationContext)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("OPENINSTALL_INIT_FAILED", e.message, null)
                        }
                    }
                    "reportRegister" -> {
                        try {
                            // reportRegister replies true whether or not the helper was
                            // initialized. Only exceptions produce an error reply.
                            if (!OpenInstallHelper.initialized) {
                                if (ge.a) {
                                    ge.c("请先调用 init(Context) 初始化")
                                }
                            } else {
                                io.openinstall.sdk.a_2.a().d()
                            }
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("OPENINSTALL_REPORT_REGISTER_FAILED", e.message, null)
                        }
                    }
                    else -> result.notImplemented()
                }
            }
        }
    }

    /** WebView 相关通道：打开、关闭、执行 JS、加载遮罩。 */
    private fun handleWebCall(call: MethodCall, result: MethodChannel.Result) {
        // Each of these methods replies as soon as its work is queued or started, except open,
        // which replies only after WebViewLauncher.open returns without throwing.
        val ctx = activity
        when (call.method) {
            "open" -> {
                val url = call.argument<String>("url")
                if (url.isNullOrEmpty()) {
                    result.error("INVALID_ARGS", "url 不能为空", null)
                    return
                }
                try {
                    val title = call.argument<String>("title")
                    val mode = call.argument<String>("mode")
                    // All four toolbar switches default to true when the argument is missing.
                    // title and mode may stay null.
                    val showBack = call.argument<Boolean>("showBack") ?: true
                    val showClose = call.argument<Boolean>("showClose") ?: true
                    val showRefresh = call.argument<Boolean>("showRefresh") ?: true
                    val showMore = call.argument<Boolean>("showMore") ?: true
                    WebViewLauncher.open(ctx, url, title, mode, showBack, showClose, showRefresh, showMore)
                    result.success(true)
                } catch (e: Exception) {
                    result.error("OPEN_FAILED", e.message, null)
                }
            }
            "close" -> {
                // The task is posted to PluginState.mainHandler, and the reply goes out before it
                // runs.
                PluginState.mainHandler.post(BeautyRenderTask(8))
                result.success(true)
            }
            "evalJs" -> {
                val code = call.argument<String>("source")
                // An empty or missing source posts nothing but still replies true.
                if (!code.isNullOrEmpty()) {
                    PluginState.mainHandler.post(com.ishumei.smantifraud.EvaluateScriptTask(code, 2))
                }
                result.success(true)
            }
            "setLoading" -> {
                // A missing visible argument counts as false, so a bare setLoading call hides the
                // overlay.
                val show = call.argument<Boolean>("visible") ?: false
                PluginState.mainHandler.post(LoadingOverlayTask(show))
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
