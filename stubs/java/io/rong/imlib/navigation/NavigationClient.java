/* Stand-in for the RongCloud IM navigation client (not on Maven Central): keeps navigation values locally; it contacts no server. */
package io.rong.imlib.navigation;

import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class NavigationClient {
    public final Map<String, String> values = new ConcurrentHashMap<>();

    /** Stores [value] under [key]. */
    public static void b(NavigationClient client, String key, String value) {
        client.values.put(key, value);
    }
}
