/* Stand-in for a Sigmob ad SDK MRAID bridge (not on Maven Central): keeps the commands it passed on. */
package com.sigmob.sdk.mraid;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public final List<String> commands = new ArrayList<>();

    /** Records the command and hands it to the listener. */
    public static void c(a_2 bridge, String command, c listener) {
        synchronized (bridge.commands) {
            bridge.commands.add(command);
        }
        listener.a(command);
    }
}
