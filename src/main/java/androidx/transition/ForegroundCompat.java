package androidx.transition;

import android.app.Notification;
import android.app.Service;

/** API 29 helper: starts the service in the foreground with notification id 1000 and the given types. */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification, int type) {
        service.startForeground(1000, notification, type);
    }
}
