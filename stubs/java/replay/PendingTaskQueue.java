/* Stand-in for the PostHog-android session-replay integration (not in posthog 6.13.1, the JVM core): replay stays off unless the config enables it; a snapshot is only counted and logged. */
package replay;

import android.view.View;
import android.view.Window;

import com.posthog.PostHogConfig;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

public class PendingTaskQueue {
    public final PostHogConfig config;
    public final ExecutorService executor;
    public volatile boolean enabled;
    public volatile boolean running;
    public volatile int snapshots;

    public PendingTaskQueue(PostHogConfig config, ExecutorService executor) {
        this.config = config;
        this.executor = executor;
        this.enabled = config.getSessionReplay();
    }

    /** Starts recording; only when replay is enabled. */
    public void start(boolean resumeCurrent) {
        if (config.getSessionReplay()) {
            running = true;
        }
    }

    public void stop() {
        running = false;
    }

    /** Takes one snapshot of the window's view tree, if both are still alive and recording runs. */
    public static void generateSnapshot(PendingTaskQueue queue, WeakReference<View> view, WeakReference<Window> window) {
        View root = view.get();
        if (root == null || window.get() == null || !queue.running) {
            return;
        }
        queue.snapshots++;
        queue.config.getLogger().log("Session Replay snapshot of " + root.getClass().getSimpleName()
                + " " + root.getWidth() + "x" + root.getHeight());
    }
}
