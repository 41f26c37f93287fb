/* Stand-in for the Pangle ad SDK entry (not on Maven Central): keeps the application context. */
package adsdk;

import android.content.Context;

public final class PangleAdSdk {
    private static final PangleAdSdk INSTANCE = new PangleAdSdk();
    public static volatile Context context;

    private PangleAdSdk() {
    }

    public static void init(Context context) {
        PangleAdSdk.context = context;
    }

    /** The SDK handle passed to AdSdkLauncher.launch. */
    public static Object csj() {
        return INSTANCE;
    }
}
