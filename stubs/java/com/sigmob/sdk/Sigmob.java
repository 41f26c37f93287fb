/* Stand-in for the Sigmob ad SDK entry (not on Maven Central): remembers what it was handed; sends nothing. */
package com.sigmob.sdk;

public final class Sigmob {
    public static volatile Object lastExtra;
    public static volatile boolean updateFlag;

    private Sigmob() {
    }

    public static void g(Object extra) {
        lastExtra = extra;
    }

    public static void f(boolean value) {
        updateFlag = value;
    }

    public static void updateLocationMonitor() {
    }
}
