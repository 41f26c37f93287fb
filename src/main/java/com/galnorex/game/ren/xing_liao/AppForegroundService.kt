/*
 * Runs a foreground service that shows an ongoing notification and holds a partial CPU wake lock
 * while started, and tears both down on a stop action. Each start intent carries a notification
 * title, text and a list of service type names. onStartCommand first creates a notification
 * channel if needed on Android O and later, then builds a notification whose tap reopens
 * MainActivity with a marker extra. It then starts foreground with the requested type bits and
 * acquires the wake lock. The wakeLock field is shared between onStartCommand, which creates it,
 * and releaseWakeLock, which both the stop action and onDestroy call.
 */
package com.galnorex.game.ren.xing_liao

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import android.os.PowerManager
import android.util.Log
import androidx.transition.ForegroundCompat
import com.kwad.sdk.core.download.b.ForegroundNotifications
import compat.ChannelSetupHelper

class AppForegroundService : Service() {

    /**
     * Null until a lock is created and again after releaseWakeLock; onStartCommand only builds a
     * new lock when this is null or not held, so repeated starts keep one lock.
     */
    @JvmField
    var wakeLock: PowerManager.WakeLock? = null

    /**
     * Returns null so the service cannot be bound; it is driven only through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // The lock is released before the superclass teardown so the CPU is not kept awake after
        // the service ends.
        releaseWakeLock()
        super.onDestroy()
    }

    /**
     * Can be called more than once: the isHeld check skips release on an unheld lock, and the
     * field is cleared even if release throws, so a later start builds a fresh lock.
     */
    fun releaseWakeLock() {
        try {
            wakeLock?.let { lock -> if (lock.isHeld) lock.release() }
        } catch (e: Exception) {
            Log.w("AppForegroundService", "releaseWakeLock failed: ${e.message}")
        }
        wakeLock = null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The stop action removes the notification, drops the wake lock and stops the service,
        // returning before any of the notification or lock work below.
        when (intent?.action) {
            "com.galnorex.game.ren.xing_liao.foreground.STOP" -> {
                stopForeground(STOP_FOREGROUND_REMOVE)
                releaseWakeLock()
                stopSelf()
                return START_NOT_STICKY
            }
        }

        // Missing extras fall back to an empty type list, a fixed default title and empty text.
        val types = intent?.getStringArrayListExtra("service_types") ?: arrayListOf()
        val title = intent?.getStringExtra("title") ?: "音视频服务"
        val text = intent?.getStringExtra("text") ?: ""

        val sdkInt = Build.VERSION.SDK_INT
        if (sdkInt >= android.os.Build.VERSION_CODES.O) {
            val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            val existingChannel = ForegroundNotifications.findChannel(manager)
            // When the manager has no such channel yet, a new one is made, its badge hidden,
            // passed through ChannelSetupHelper.configure, then registered; otherwise no channel
            // is created here.
            if (existingChannel == null) {
                ChannelSetupHelper.prepare()
                val channel = ForegroundNotifications.newChannel()
                ForegroundNotifications.hideBadge(channel)
                ChannelSetupHelper.configure(channel)
                manager.createNotificationChannel(channel)
            }
        }

        // Tapping the notification brings MainActivity forward with the
        // foreground_notification_pressed extra, which MainActivity turns into a call to Flutter.
        val launchIntent = Intent(this, MainActivity::class.java).apply {
            action = Intent.ACTION_MAIN
            addCategory(Intent.CATEGORY_LAUNCHER)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            putExtra("foreground_notification_pressed", true)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every start reuse one PendingIntent and
        // replace its extras; Android 12 and later require a mutability flag such as
        // FLAG_IMMUTABLE.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            launchIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // On O and later the builder comes from ForegroundNotifications.newBuilder(this); older versions use the deprecated
        // constructor that takes no channel.
        val notification = (if (sdkInt >= android.os.Build.VERSION_CODES.O) {
            ForegroundNotifications.newBuilder(this)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        })
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(applicationInfo.icon)
            .setContentIntent(pendingIntent)
            .setOngoing(true)
            .setShowWhen(false)
            .build()

        try {
            // 按 types 组合前台服务类型；没有可用类型时按默认方式启动
            if (sdkInt >= android.os.Build.VERSION_CODES.Q) {
                // The type is built as a bitmask: types ["microphone", "camera"] on Android 11
                // give MICROPHONE or CAMERA, while on Android 10 both entries are ignored,
                // startType stays 0 and the untyped startForeground call is used. specialUse only
                // counts on Android 14 and later.
                var startType: Int = 0
                if (types.contains("microphone") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) startType = startType or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                if (types.contains("camera") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) startType = startType or ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE && types.contains("specialUse")) {
                    startType = startType or ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE
                }
                if (startType != 0) {
                    ForegroundCompat.startForeground(this, notification, startType)
                } else {
                    startForeground(1000, notification)
                }
            } else {
                // 低于 Android 10，直接启动
                startForeground(1000, notification)
            }
        } catch (e: Exception) {
            // The failure is logged and the service stops, so no wake lock is held by a service
            // that never entered the foreground.
            Log.e("AppForegroundService", "startForeground failed (types=$types): ${e.message}", e)
            stopSelf()
            return START_NOT_STICKY
        }
        // CPU WakeLock
        try {
            if (wakeLock == null || wakeLock?.isHeld != true) {
                val pm = getSystemService(POWER_SERVICE) as PowerManager
                // Reference counting is off, so a single release frees the lock however often
                // acquire ran; acquire has no timeout, so the lock stays held until
                // releaseWakeLock.
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "xingliao:app_foreground").apply {
                    setReferenceCounted(false)
                    acquire()
                }
            }
        } catch (e: Exception) {
            Log.w("AppForegroundService", "acquireWakeLock failed: ${e.message}")
        }
        // With START_NOT_STICKY the system does not recreate the service by itself after the
        // process is killed.
        return START_NOT_STICKY
    }
}
