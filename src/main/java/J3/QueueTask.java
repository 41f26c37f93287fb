package J3;

import okhttp3.internal.concurrent.Task;

/**
 * An okhttp task for a TaskRunner queue whose one run is {@link #execute()}: it returns the delay in
 * nanoseconds before the next run, or -1 to run no more.
 */
public abstract class QueueTask extends Task {
    public QueueTask(String name, boolean cancelable) {
        super(name, cancelable);
    }

    public abstract long execute();

    @Override
    public final long runOnce() {
        return execute();
    }
}
