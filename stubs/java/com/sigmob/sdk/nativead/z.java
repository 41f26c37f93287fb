/* Stand-in for a Sigmob ad SDK native-ad helper (not on Maven Central): keeps the last pair it was given. */
package com.sigmob.sdk.nativead;

public final class z {
    public static volatile Object lastMraidView;
    public static volatile Object lastCommonView;
    public static volatile String lastCall;

    private z() {
    }

    public static void u(com.sigmob.sdk.mraid.v mraidView, com.sigmob.sdk.base.common.v commonView) {
        keep("u", mraidView, commonView);
    }

    public static void t(com.sigmob.sdk.mraid.v mraidView, com.sigmob.sdk.base.common.v commonView) {
        keep("t", mraidView, commonView);
    }

    private static synchronized void keep(String call, Object mraidView, Object commonView) {
        lastCall = call;
        lastMraidView = mraidView;
        lastCommonView = commonView;
    }
}
