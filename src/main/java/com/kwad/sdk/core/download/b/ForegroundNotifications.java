package com.kwad.sdk.core.download.b;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/** API 26 helpers of the foreground service: its notification channel and its start. */
public final class ForegroundNotifications {
    /** One channel for the ongoing call/service notification. */
    public static final String CHANNEL_ID = "xingliao_foreground_service";
    public static final String CHANNEL_NAME = "音视频服务";

    private ForegroundNotifications() {
    }

    /** The registered channel, or null when it is still to be created. */
    public static NotificationChannel findChannel(NotificationManager manager) {
        return manager.getNotificationChannel(CHANNEL_ID);
    }

    /** A silent channel: low importance, no sound or heads-up. */
    public static NotificationChannel newChannel() {
        return new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static Notification.Builder newBuilder(Context context) {
        return new Notification.Builder(context, CHANNEL_ID);
    }

    public static ComponentName startForegroundService(Context context, Intent intent) {
        return context.startForegroundService(intent);
    }
}
