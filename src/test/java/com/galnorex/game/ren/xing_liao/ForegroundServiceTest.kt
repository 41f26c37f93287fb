/*
 * Drives the foreground_service channel through AppHarness and checks the service it starts:
 * notification text, icon, channel and ongoing flag, the microphone service type and the wake
 * lock. It also checks that repeated starts keep one lock and one channel, that a notification tap
 * reaches Dart once whether MainActivity is running or destroyed, and that stopping tears
 * everything down. The second test covers the battery-optimisation query and the settings screen
 * the request opens, including the fallback to the app details screen.
 */
package com.galnorex.game.ren.xing_liao

import android.app.NotificationManager
import android.content.Intent
import android.content.pm.ResolveInfo
import android.content.pm.ServiceInfo
import android.os.PowerManager
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPowerManager

@RunWith(RobolectricTestRunner::class)
class ForegroundServiceTest {
    @Before
    fun setUp() = AppHarness.reset()

    /**
     * The line drain() shows for the Dart call that each notification tap must produce exactly
     * once.
     */
    private val pressed = "-> app.xingliao/foreground_service onForegroundNotificationPressed null"

    @Test
    fun startTapAndStop() {
        val h = AppHarness()
        val args = mapOf("serviceTypes" to listOf("microphone"), "title" to "通话中", "text" to "00:12")
        assertEquals(true, h.call("foreground_service", "startService", args).value)
        val service = h.services[AppForegroundService::class.java]!!.get()
        val n = shadowOf(service).lastForegroundNotification
        assertEquals("通话中", n.extras.getString("android.title"))
        assertEquals("00:12", n.extras.getCharSequence("android.text").toString())
        assertEquals(h.app.applicationInfo.icon, n.smallIcon.resId)
        assertTrue(n.flags and android.app.Notification.FLAG_ONGOING_EVENT != 0)
        assertEquals("xingliao_foreground_service", n.channelId)
        assertEquals(ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE, service.foregroundServiceType)
        val lock = ShadowPowerManager.getLatestWakeLock()
        assertTrue(lock.isHeld)
        assertEquals("xingliao:app_foreground", shadowOf(lock).tag)
        // a second start keeps the one lock and the one channel
        h.call("foreground_service", "startService", args)
        // A repeated start must reuse the existing wake lock and leave only one notification
        // channel.
        assertSame(lock, ShadowPowerManager.getLatestWakeLock())
        assertEquals(1, h.app.getSystemService(NotificationManager::class.java)!!.notificationChannels.size)

        // tap on a running activity: onNewIntent, once
        h.drain()
        n.contentIntent.send()
        h.idle()
        // Only "->" lines are compared, because drain also returns the "=>" lines for activities
        // and services it started.
        assertEquals(listOf(pressed), h.drain().filter { it.startsWith("->") })

        assertEquals(true, h.call("foreground_service", "stopService").value)
        assertFalse(lock.isHeld)
        // The harness destroys and forgets a service once it has stopped itself, so an empty map
        // shows the stop reached the service.
        assertTrue(h.services.isEmpty())
        assertEquals(0, shadowOf(h.app.getSystemService(NotificationManager::class.java)).allNotifications.size)

        // cold start from the notification: configureFlutterEngine sends it, once
        h.call("foreground_service", "startService", args)
        val again = shadowOf(h.services[AppForegroundService::class.java]!!.get()).lastForegroundNotification
        // MainActivity is destroyed without a replacement, so when the tap is handled the harness
        // builds a fresh MainActivity instead of calling onNewIntent.
        h.main.pause().stop().destroy()
        h.drain()
        again.contentIntent.send()
        h.idle()
        assertEquals(listOf(pressed), h.drain().filter { it.startsWith("->") })

        // a START without extras falls back to the default title and empty text
        val bare = Robolectric.buildService(AppForegroundService::class.java,
            Intent(h.app, AppForegroundService::class.java).setAction("com.galnorex.game.ren.xing_liao.foreground.START"))
        // Built and started directly rather than through the harness, so only the START action
        // reaches the service.
        val m = shadowOf(bare.create().startCommand(0, 1).get()).lastForegroundNotification
        assertEquals("音视频服务", m.extras.getString("android.title"))
        assertEquals("", m.extras.getCharSequence("android.text").toString())
    }

    @Test
    fun batteryOptimisation() {
        val h = AppHarness()
        val pm = h.app.getSystemService(PowerManager::class.java)
        // Robolectric reports the app as not ignoring battery optimisations until the shadow is
        // told otherwise.
        assertEquals(false, h.call("foreground_service", "isIgnoringBatteryOptimizations").value)
        shadowOf(pm).setIgnoringBatteryOptimizations(h.app.packageName, true)
        assertEquals(true, h.call("foreground_service", "isIgnoringBatteryOptimizations").value)
        h.drain()
        assertEquals(true, h.call("foreground_service", "requestIgnoreBatteryOptimization").value)
        // The request screen is started with the package URI and no flags, and the harness logs it
        // as a start outside the app.
        assertEquals(listOf("=> start android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS package:${h.app.packageName} flags=0x0"), h.drain())
        // a device without the request screen gets the app details screen
        shadowOf(h.app).checkActivities(true)
        val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, android.net.Uri.parse("package:${h.app.packageName}"))
        shadowOf(h.app.packageManager).addResolveInfoForIntent(details, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "com.android.settings"; name = "Details" }
        })
        h.call("foreground_service", "requestIgnoreBatteryOptimization")
        assertEquals(listOf("=> start android.settings.APPLICATION_DETAILS_SETTINGS package:${h.app.packageName} flags=0x0"), h.drain())
    }
}
