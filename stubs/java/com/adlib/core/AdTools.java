/* Stand-in for the Pangle ad SDK's debug tools (not on Maven Central): nothing to prepare. */
package com.adlib.core;

public final class AdTools {
    private AdTools() {
    }

    public static void prepare() {
    }
}
