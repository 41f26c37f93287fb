/* Stand-in for the ad SDK's init entry (not on Maven Central): initialize() succeeds. */
package kit;

public final class AdInitCallback {
    public static AdInitCallback instance;

    public volatile boolean initialized;

    public void initialize() {
        initialized = true;
    }
}
