/*
 * Calls each simple channel of MainActivity through the harness and checks its value, error code
 * or text, and what it sent out. Outgoing traffic comes from the harness log through sent(), which
 * keeps only messages to Dart and activity starts. OS services are Robolectric shadows set up per
 * test: secure settings, package metadata, AppOps, system properties and DownloadManager. A hidden
 * OS interface is replaced through reflection for the privacy test and put back afterwards.
 */
package ad.bridge

import android.app.AppOpsManager
import android.app.DownloadManager
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.galnorex.game.ren.xing_liao.AppHarness
import com.galnorex.game.ren.xing_liao.MainActivity
import com.tencent.bugly.crashreport.CrashReport
import io.rong.push.RongPushPlugin
import openinstall.OpenInstallHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import java.lang.reflect.Proxy

/** The simple channels of MainActivity, each as Dart calls it. */
@RunWith(RobolectricTestRunner::class)
class SimpleChannelsTest {
    private lateinit var h: AppHarness

    @Before
    fun setUp() {
        AppHarness.reset()
        h = AppHarness()
    }

    /**
     * Lines starting "->" are messages sent to Dart and "=> start" lines are activities started;
     * each call drains the log.
     */
    private fun sent() = h.drain().filter { it.startsWith("->") || it.startsWith("=> start") }

    @Test
    fun privacyTogglesRecentsScreenshot() {
        // the OS side of Activity.setRecentsScreenshotEnabled records what it is told
        val iface = Class.forName("android.app.IActivityClientController")
        val client = Class.forName("android.app.ActivityClient").getMethod("setActivityClientController", iface)
        val told = ArrayList<Any?>()
        // Records the second argument of setRecentsScreenshotEnabled. Other methods return false,
        // 0 or null, so primitive return types never receive a null.
        val os = Proxy.newProxyInstance(iface.classLoader, arrayOf(iface)) { _, m, a ->
            if (m.name == "setRecentsScreenshotEnabled") told += a[1]
            if (m.returnType == java.lang.Boolean.TYPE) false else if (m.returnType == Integer.TYPE) 0 else null
        }
        // Installing the proxy returns the previous controller, which the finally block puts back
        // so that later tests see the real one.
        val before = client.invoke(null, os)
        try {
            assertEquals(true, h.call("privacy", "isSupported").value)
            assertEquals(true, h.call("privacy", "setHideRecentsPreview", mapOf("hide" to true)).value)
            assertEquals(true, h.call("privacy", "setHideRecentsPreview", mapOf("hide" to false)).value)
            // Hiding the preview disables recents screenshots (false) and showing it enables them
            // (true), in call order.
            assertEquals(listOf(false, true), told)
        } finally {
            client.invoke(null, before)
        }
    }

    @Test
    fun deviceIdAndChannel() {
        // The ANDROID_ID written to secure settings is answered unchanged.
        Settings.Secure.putString(h.app.contentResolver, Settings.Secure.ANDROID_ID, "a1b2c3d4")
        assertEquals("a1b2c3d4", h.call("device", "getAndroidId").value)
        assertEquals("official", h.call("device", "getChannel").value)
        // With the app's metadata removed, the channel is answered as a successful null rather
        // than an error.
        shadowOf(h.app.packageManager).getInternalMutablePackageInfo(h.app.packageName).applicationInfo!!.metaData = null
        assertEquals("success null", h.call("device", "getChannel").text)
    }

    @Test
    fun callScreenPermissionScreens() {
        // Outside MIUI, both request methods open the app details settings screen for this
        // package.
        val details = "=> start android.settings.APPLICATION_DETAILS_SETTINGS package:${h.app.packageName} flags=0x10000000"
        assertEquals(false, h.call("call_screen_permission", "canPopupFromBackground").value)
        assertEquals(true, h.call("call_screen_permission", "requestPopupFromBackground").value)
        assertEquals(true, h.call("call_screen_permission", "requestShowOnLockScreen").value)
        assertEquals(listOf(details, details), sent())
        assertEquals(false, h.call("call_screen_permission", "canShowOnLockScreen").value)
        // on MIUI: the AppOps answer, and the MIUI permission editor
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V140")
        val appOps = shadowOf(h.app.getSystemService(AppOpsManager::class.java))
        // The AppOps mode of op 10021 for this uid and package decides canPopupFromBackground:
        // errored gives false and allowed gives true.
        appOps.setMode(10021, android.os.Process.myUid(), h.app.packageName, AppOpsManager.MODE_ERRORED)
        assertEquals(false, h.call("call_screen_permission", "canPopupFromBackground").value)
        appOps.setMode(10021, android.os.Process.myUid(), h.app.packageName, AppOpsManager.MODE_ALLOWED)
        assertEquals(true, h.call("call_screen_permission", "canPopupFromBackground").value)
        h.call("call_screen_permission", "requestPopupFromBackground")
        // The start has no data part, hence the two spaces before the flags.
        assertEquals(listOf("=> start miui.intent.action.APP_PERM_EDITOR  flags=0x10000000"), sent())
    }

    @Test
    fun apkDownloadIsQueued() {
        val args = mapOf("url" to "http://127.0.0.1/app.apk", "fileName" to "app.apk", "title" to "update")
        // The answer is the download id, which is used to look up the queued request in the shadow
        // DownloadManager.
        val id = h.call("app_update", "enqueueApkDownload", args).value as Long
        val request = shadowOf(shadowOf(h.app.getSystemService(DownloadManager::class.java)).getRequest(id))
        assertEquals("application/vnd.android.package-archive", request.mimeType)
        assertEquals("update", request.title)
        // The file goes into a Download directory under the given fileName.
        assertTrue(request.destination.toString().endsWith("/Download/app.apk"))
        // Without fileName and title the call is rejected with INVALID_ARGS.
        assertEquals("INVALID_ARGS", h.call("app_update", "enqueueApkDownload", mapOf("url" to "http://127.0.0.1/a")).code)
        // An ftp URL passes the argument check but the enqueue fails, giving ENQUEUE_FAILED.
        assertEquals("ENQUEUE_FAILED", h.call("app_update", "enqueueApkDownload", args + ("url" to "ftp://127.0.0.1/app.apk")).code)
    }

    @Test
    fun buglyRecordsReports() {
        assertEquals(true, h.call("bugly", "init", mapOf("appId" to "bugly-1")).value)
        assertEquals("bugly-1", CrashReport.appId)
        assertEquals("INVALID_ARGS", h.call("bugly", "init", mapOf<String, Any>()).code)
        assertEquals(true, h.call("bugly", "setUserId", mapOf("userId" to "u1")).value)
        assertEquals("u1", CrashReport.userId)
        assertEquals("INVALID_ARGS", h.call("bugly", "setUserId", mapOf<String, Any>()).code)
        assertEquals(true, h.call("bugly", "postException", mapOf("message" to "boom", "detail" to "at main")).value)
        // The posted report carries the DartError kind, the message and the detail, joined by
        // bars.
        assertEquals("8|DartError|boom|at main", CrashReport.posted.last())
    }

    @Test
    fun rongPushInit() {
        RongPushPlugin.initialized = false
        assertEquals(true, h.call("rong_push", "init").value)
        assertTrue(RongPushPlugin.initialized)
    }

    @Test
    fun openInstallReportsAndWakeUps() {
        OpenInstallHelper.initialized = false
        // Counter read before init; reportRegister before init must leave it unchanged.
        val reports = io.openinstall.sdk.a_2.a().registers
        assertEquals(true, h.call("openinstall", "reportRegister").value)
        assertEquals(reports, io.openinstall.sdk.a_2.a().registers)
        assertEquals(true, h.call("openinstall", "init").value)
        assertEquals(true, h.call("openinstall", "reportRegister").value)
        assertEquals(reports + 1, io.openinstall.sdk.a_2.a().registers)

        val wake = Intent(Intent.ACTION_VIEW, Uri.parse("xingliao://open?inviter=u7&room=3"))
        // A new activity launched by a VIEW intent sends onWakeUp to Dart, with the URI's query
        // parameters as a JSON object.
        val launched = Robolectric.buildActivity(MainActivity::class.java, wake).setup()
        h.idle()
        val expected = "-> app.xingliao/openinstall onWakeUp {\"inviter\":\"u7\",\"room\":\"3\"}"
        assertEquals(listOf(expected), sent())
        // The same intent delivered again to the running activity sends the wake-up again.
        launched.newIntent(wake)
        h.idle()
        assertEquals(listOf(expected), sent())
        launched.pause().stop().destroy()
        // Once the activity is destroyed, a new intent sends nothing.
        launched.newIntent(wake)
        h.idle()
        assertEquals(listOf<String>(), sent())
    }
}
