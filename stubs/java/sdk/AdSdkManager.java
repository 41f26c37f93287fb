/* Stand-in for the ad SDK's logger (not on Maven Central): writes to the Android log. */
package sdk;

import android.util.Log;

public final class AdSdkManager {
    private AdSdkManager() {
    }

    public static void log(String message) {
        Log.d("AdSdkManager", String.valueOf(message));
    }
}
