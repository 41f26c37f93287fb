/* Stand-in for the PostHog-android logcat capture state: a flag, the client whose switch gates capture, and a clock. */
package replay.support;

public class ConsoleCapture {
    /** The client that receives captured lines; capture runs only while it is enabled. */
    public interface Client {
        boolean isEnabled();
    }

    /** Milliseconds since the epoch. */
    public interface Clock {
        long now();
    }

    public static final class Config {
        public Clock clock = System::currentTimeMillis;
    }

    public volatile boolean capturing;
    public volatile Client client;
    public final Config config = new Config();
}
