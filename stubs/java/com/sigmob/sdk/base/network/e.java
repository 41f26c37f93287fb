/* Stand-in for a Sigmob ad SDK download helper (not on Maven Central): forwards to the listeners; it fetches nothing. */
package com.sigmob.sdk.base.network;

import java.io.File;

public class e {
    /** Told when a download failed. */
    public interface a_2 {
        void a(Exception error, File file);
    }

    /** Told when a URL was handed to the helper. */
    public interface b_2 {
        void a(String url);
    }

    /** Reports a failed download of [file] to the listener. */
    public static void i(a_2 listener, Exception error, File file) {
        listener.a(error, file);
    }

    /** Reports the URL to the callback. */
    public static void f(e helper, String url, b_2 callback) {
        callback.a(url);
    }
}
