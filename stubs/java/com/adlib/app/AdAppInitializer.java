/* Stand-in for the Pangle ad SDK's app initializer (not on Maven Central): keeps the application context. */
package com.adlib.app;

import android.content.Context;

public final class AdAppInitializer {
    public static volatile Context context;

    private AdAppInitializer() {
    }

    public static void init(Context context) {
        AdAppInitializer.context = context;
    }
}
