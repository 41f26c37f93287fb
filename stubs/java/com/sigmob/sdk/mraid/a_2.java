/* Stand-in for a Sigmob ad SDK MRAID bridge (not on Maven Central): passes commands on. */
package com.sigmob.sdk.mraid;

public class a_2 {
    /** Hands the command to the listener. */
    public static void c(a_2 bridge, String command, c listener) {
        listener.a(command);
    }
}
