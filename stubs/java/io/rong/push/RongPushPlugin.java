/* Stand-in for the Rong push SDK's Flutter plugin (not on Maven Central): accepts init and registers nothing. */
package io.rong.push;

import android.content.Context;
import android.util.Log;

public final class RongPushPlugin {
    /** True once init has been accepted. */
    public static volatile boolean initialized;

    private RongPushPlugin() {
    }

    public static void init(Context context) {
        initialized = true;
        Log.i("RongPush", "init " + context.getPackageName());
    }
}
