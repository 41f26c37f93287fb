package J3;

import okhttp3.internal.concurrent.Task;

/**
 * An okhttp task for a TaskRunner queue whose one run is {@link #a()}: it returns the delay in
 * nanoseconds before the next run, or -1 to run no more.
 */
public abstract class a_2 extends Task {
    public a_2(String name, boolean cancelable) {
        super(name, cancelable);
    }

    public abstract long a();

    @Override
    public final long runOnce() {
        return a();
    }
}
