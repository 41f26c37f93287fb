/*
 * Hosts the app's Flutter UI, binding a set of named method channels to ChannelRouter handlers and
 * registering a native banner platform view. configureFlutterEngine stores the engine in
 * FlutterEngineCache under a fixed key. provideFlutterEngine reads that key back, and
 * shouldDestroyEngineWithHost keeps the engine alive after the activity ends, so a recreated
 * activity reuses the same engine and Dart state. Launch and new intents go to OpenInstallHelper
 * with intentHandler. A foreground_notification_pressed extra set by AppForegroundService becomes
 * a one-shot onForegroundNotificationPressed call on the foreground service channel.
 */
package com.galnorex.game.ren.xing_liao

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import ad.bridge.BannerViewFactory
import ad.bridge.ChannelRouter
import ad.bridge.PluginState
import app.oaid.AdEventRouter
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.StandardMessageCodec
import openinstall.OpenInstallHelper

class MainActivity : FlutterActivity() {

    // 前台服务 MethodChannel 引用
    @JvmField
    var foregroundServiceMethodChannel: MethodChannel? = null
    /**
     * Each channel name must match the name the Dart side opens, and each is paired in
     * configureFlutterEngine with a distinct integer passed to ChannelRouter.
     */
    @JvmField
    val callOverlayChannelName = "app.xingliao/call_overlay"
    @JvmField
    val callScreenChannelName = "app.xingliao/call_screen"
    @JvmField
    val callScreenPermissionChannelName = "app.xingliao/call_screen_permission"
    @JvmField
    var callOverlayMethodChannel: MethodChannel? = null
    @JvmField
    val deviceChannelName = "app.xingliao/device"
    @JvmField
    val appUpdateChannelName = "app.xingliao/app_update"
    @JvmField
    val openInstallChannelName = "app.xingliao/openinstall"
    @JvmField
    var openInstallMethodChannel: MethodChannel? = null
    /**
     * Built with this activity and the number 21, passed to OpenInstallHelper in onCreate and
     * onNewIntent, and set to null in onDestroy, after which those calls are skipped.
     */
    @JvmField
    var intentHandler: AdEventRouter? = AdEventRouter(this, 21)

    @JvmField
    val juliangChannelName = "app.xingliao/juliang"
    @JvmField
    val rongPushChannelName = "app.xingliao/rong_push"
    @JvmField
    val foregroundServiceChannelName = "app.xingliao/foreground_service"
    @JvmField
    val privacyChannelName = "app.xingliao/privacy"
    @JvmField
    val buglyChannelName = "app.xingliao/bugly"
    @JvmField
    val pangleAdChannelName = "app.xingliao/pangle_ad"

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Caching under xingliao_main_engine lets provideFlutterEngine hand this same engine to a
        // later instance of the activity; a second put with the key replaces the entry.
        FlutterEngineCache.getInstance()
            .put("xingliao_main_engine", flutterEngine)

        // 设备信息通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, deviceChannelName).setMethodCallHandler(ChannelRouter(this, 7))
        // 应用更新通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, appUpdateChannelName).setMethodCallHandler(ChannelRouter(this, 11))
        // OpenInstall 通道
        openInstallMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, openInstallChannelName).also {
            it.setMethodCallHandler(ChannelRouter(this, 12))
        }
        // 巨量引擎通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, juliangChannelName).setMethodCallHandler(ChannelRouter(this, 0))
        // 融云推送通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, rongPushChannelName).setMethodCallHandler(ChannelRouter(this, 1))
        // 通话悬浮窗通道
        callOverlayMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, callOverlayChannelName).also {
            it.setMethodCallHandler(ChannelRouter(this, 2))
        }
        // 来电全屏页通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, callScreenChannelName).setMethodCallHandler(ChannelRouter(this, 3))
        // 来电全屏页权限通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, callScreenPermissionChannelName).setMethodCallHandler(ChannelRouter(this, 4))
        // 前台服务通道
        foregroundServiceMethodChannel = MethodChannel(flutterEngine.dartExecutor.binaryMessenger, foregroundServiceChannelName).also {
            // onForegroundNotificationPressed invokes this field, so the notification callback can
            // only reach Flutter once this line has run.
            it.setMethodCallHandler(ChannelRouter(this, 5))
        }
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, privacyChannelName).setMethodCallHandler(ChannelRouter(this, 6))
        // Bugly 通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, buglyChannelName).setMethodCallHandler(ChannelRouter(this, 8))
        // 穿山甲广告通道
        MethodChannel(flutterEngine.dartExecutor.binaryMessenger, pangleAdChannelName).setMethodCallHandler(ChannelRouter(this, 9))
        // 原生 WebView 通道
        val nativeWebViewChannel =
            MethodChannel(flutterEngine.dartExecutor.binaryMessenger, "app.xingliao/native_webview")
        // The WebView channel is also stored in PluginState.channel, so it can be reached without
        // a reference to this activity.
        PluginState.channel = nativeWebViewChannel
        nativeWebViewChannel.setMethodCallHandler(ChannelRouter(this, 10))

        // 穿山甲 Banner：注册为 PlatformView
        flutterEngine.platformViewsController.registry.registerViewFactory(
            "app.xingliao/pangle_banner",
            BannerViewFactory(StandardMessageCodec.INSTANCE)
        )

        // 从前台服务通知启动时通知 Flutter
        val launchIntent = intent
        // On a cold start from the notification the extra is handled here rather than in onCreate,
        // because the foreground service channel only exists after the lines above. Removing the
        // extra stops a later configuration on the same intent from firing the callback again.
        if (launchIntent != null && launchIntent.getBooleanExtra("foreground_notification_pressed", false)) {
            launchIntent.removeExtra("foreground_notification_pressed")
            // runOnUiThread runs the block at once when already on the main thread and posts it
            // otherwise.
            runOnUiThread { onForegroundNotificationPressed() }
        }
    }

    override fun provideFlutterEngine(context: Context): FlutterEngine? {
        // On first launch nothing is cached yet and this returns null, so the Flutter activity
        // creates a new engine; later instances get the cached one.
        return FlutterEngineCache.getInstance()
            .get("xingliao_main_engine")
    }

    override fun shouldDestroyEngineWithHost(): Boolean {
        // Returning false leaves the cached engine running after this activity is destroyed, which
        // is what lets provideFlutterEngine reuse it.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 强制竖屏
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        intentHandler?.let { OpenInstallHelper.handleIntent(intent, it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only these references are dropped; the engine stays cached, so handlers set on its
        // messenger stay registered.
        intentHandler = null
        foregroundServiceMethodChannel = null
        callOverlayMethodChannel = null
        openInstallMethodChannel = null
    }

    companion object {
        /** 通过反射读取系统属性，失败时返回空字符串 */
        @JvmStatic
        fun getSystemProperty(key: String): String {
            // Reflection is used because android.os.SystemProperties is not public SDK API; a
            // missing class or method, a failed call or a non-string result all yield an empty
            // string.
            return try {
                val clazz = Class.forName("android.os.SystemProperties")
                val method = clazz.getMethod("get", String::class.java)
                (method.invoke(null, key) as? String) ?: ""
            } catch (_: Exception) {
                ""
            }
        }
    }

    /**
     * 系统返回时将任务退到后台，而不是关闭 Activity。
     */
    override fun popSystemNavigator(): Boolean {
        // Back sends the whole task to the background, and returning true tells the Flutter
        // embedding the request was handled, so the activity is not finished.
        moveTaskToBack(true)
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Intents delivered to the running instance get the same OpenInstallHelper handling as the
        // launch intent in onCreate.
        intentHandler?.let { OpenInstallHelper.handleIntent(intent, it) }
        // 前台服务通知被点击时带有该 extra
        if (intent != null && intent.getBooleanExtra("foreground_notification_pressed", false)) {
            // The extra is removed before the callback so a redelivered intent does not notify
            // Flutter a second time.
            intent.removeExtra("foreground_notification_pressed")
            runOnUiThread { onForegroundNotificationPressed() }
        }
    }

    /** 点击前台服务通知后通知 Flutter */
    private fun onForegroundNotificationPressed() {
        // Nothing is sent while the field is null, which is the case before configureFlutterEngine
        // runs and after onDestroy.
        foregroundServiceMethodChannel?.invokeMethod("onForegroundNotificationPressed", null)
    }
}
