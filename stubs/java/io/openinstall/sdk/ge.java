/* Stand-in for the OpenInstall SDK's debug logger (not on Maven Central): a debug flag and a log line. */
package io.openinstall.sdk;

import android.util.Log;

public final class ge {
    /** Debug logging switch. */
    public static boolean a = false;

    private ge() {
    }

    public static void c(String message) {
        Log.w("OpenInstall", message);
    }
}
