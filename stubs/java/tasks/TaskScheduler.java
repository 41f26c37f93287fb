/* Stand-in for a task library's scheduler (no producer in the app): running and completed tasks, results by key. */
package tasks;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class TaskScheduler {
    public final Collection<Task> running = new ArrayList<>();
    public final Collection<Task> completed = new ArrayList<>();
    public final Map<Object, Object> results = new HashMap<>();

    /** Hands a finished task on to whoever waits for it. */
    public abstract void dispatch(Task task);
}
