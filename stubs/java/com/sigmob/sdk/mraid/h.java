/* Stand-in for a Sigmob ad SDK MRAID callback holder (not on Maven Central): declares its update callback. */
package com.sigmob.sdk.mraid;

public final class h {
    private h() {
    }

    public interface b_2 {
        void onUpdate(boolean value);
    }
}
