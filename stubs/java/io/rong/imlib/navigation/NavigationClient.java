/* Stand-in for the RongCloud IM navigation client (not on Maven Central): a no-op; it contacts no server. */
package io.rong.imlib.navigation;

public class NavigationClient {
    public static void b(NavigationClient client, String key, String value) {
    }
}
