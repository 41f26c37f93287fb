/* Stand-in for the NetEase Yidun base SDK logger (not on Maven Central): writes to android.util.Log. */
package com.netease.nis.basesdk;

import android.util.Log;

public final class Logger {
    private Logger() {}

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
