/* Stand-in for the Agora raw-data video renderer (native, not on Maven Central): hands out binding handles, draws nothing. */
package io.agora.rtc.rawdata.base;

import android.view.TextureView;

import java.util.concurrent.atomic.AtomicLong;

public final class RemoteVideoBinder {
    private static final AtomicLong NEXT = new AtomicLong();

    private RemoteVideoBinder() {
    }

    /** Binds a remote user's video to the view and returns the binding handle. */
    public static long nativeSetupRemoteVideo(long engine, TextureView view, int uid) {
        return NEXT.incrementAndGet();
    }

    public static void nativeRemoveRemoteVideo(long engine, int uid, long handle) {
    }
}
