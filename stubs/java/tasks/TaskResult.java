/* Stand-in for a task library's result type (no producer in the app): a key, an optional cache entry and a callback. */
package tasks;

import java.util.Map;

public class TaskResult {
    public final Runnable callback;
    public final Map.Entry<?, ?> entry;
    private final Object key;

    public TaskResult(Object key, Map.Entry<?, ?> entry, Runnable callback) {
        this.key = key;
        this.entry = entry;
        this.callback = callback;
    }

    public Object key() {
        return key;
    }
}
