/* Stand-in for a Sigmob ad SDK MRAID command listener (not on Maven Central). */
package com.sigmob.sdk.mraid;

public interface c {
    void a(String command);
}
