/* Stand-in for a Sigmob ad SDK splash helper (not on Maven Central): keeps the last extra it was given. */
package com.sigmob.sdk.splash;

public final class f {
    public static volatile Object lastExtra;

    private f() {
    }

    public static void o(Object extra) {
        lastExtra = extra;
    }
}
