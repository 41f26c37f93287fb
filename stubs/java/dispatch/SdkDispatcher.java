/* Stand-in for the FaceUnity kit's SDK dispatcher singleton (not on Maven Central): counts resets. */
package dispatch;

public final class SdkDispatcher {
    private static final SdkDispatcher INSTANCE = new SdkDispatcher();

    public volatile int resets;

    public static SdkDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        resets++;
    }
}
