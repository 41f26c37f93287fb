/* Stand-in for a Sigmob ad SDK callback holder (not on Maven Central): declares its ready callback. */
package com.sigmob.sdk.base.common;

public final class ad {
    private ad() {
    }

    public interface a_2 {
        void onReady(com.sigmob.sdk.mraid.v mraidView, v commonView);
    }
}
