/* Stand-in for the Pangle ad SDK's live-room init (not on Maven Central): keeps the extra it is given. */
package com.adlib.live;

import java.util.Map;

public final class LiveInitManager {
    private static final LiveInitManager INSTANCE = new LiveInitManager();
    public volatile Map<Object, Object> extra;

    public static LiveInitManager instance() {
        return INSTANCE;
    }

    public void setLiveInitExtra(Map<Object, Object> extra) {
        this.extra = extra;
    }
}
