/*
 * Static state shared across the bridge: the current activity held weakly, the method channel, and
 * a main-thread Handler.
 */
package ad.bridge;

import android.os.Handler;
import android.os.Looper;

import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;

public abstract class PluginState {
    public static volatile WeakReference activityRef = null;

    public static volatile MethodChannel channel = null;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
}
