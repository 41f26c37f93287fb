package compat

import android.app.NotificationChannel

/** Set-up steps of the foreground service's notification channel. */
object ChannelSetupHelper {

    /** Nothing has to happen before the channel is built on the supported releases. */
    fun prepare() {
    }

    /** The ongoing service notification makes no sound and does not vibrate. */
    fun configure(channel: NotificationChannel) {
        channel.setSound(null, null)
        channel.enableVibration(false)
    }
}
