/* Stand-in for a Sigmob ad SDK callback holder (not on Maven Central): declares its extra-data callback. */
package com.sigmob.sdk.base;

public final class o_2 {
    private o_2() {
    }

    public interface a_2 {
        void onAddExtra(Object extra);
    }
}
