/* Stand-in for the Pangle ad SDK's privacy state (not on Maven Central). */
package com.adlib.core;

public final class AdPrivacyState {
    /** Whether the SDK may collect device data. */
    public static volatile boolean allowed = true;

    private AdPrivacyState() {
    }

    public static boolean isAllowed() {
        return allowed;
    }
}
