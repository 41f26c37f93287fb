/* Stand-in for the OpenInstall SDK facade (not on Maven Central): init marks it ready; a data Uri wakes the listener. */
package openinstall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OpenInstallHelper {
    public static volatile boolean initialized;

    private OpenInstallHelper() {
    }

    public static void init(Context context) {
        initialized = true;
    }

    /** Reports the query parameters of an intent's data Uri to the listener; false when there is none. */
    public static boolean handleIntent(Intent intent, WakeUpListener listener) {
        Uri data = intent == null ? null : intent.getData();
        if (data == null || data.isOpaque()) {
            return false;
        }
        Map<String, String> params = new LinkedHashMap<>();
        for (String name : data.getQueryParameterNames()) {
            params.put(name, data.getQueryParameter(name));
        }
        listener.onWakeUp(params);
        return true;
    }
}
