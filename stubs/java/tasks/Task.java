/* Stand-in for a task library's task type (no producer in the app): holds its result and a finish hook. */
package tasks;

public class Task {
    public TaskResult result;
    public Runnable onFinished;

    public Task(Runnable onFinished) {
        this.onFinished = onFinished;
    }
}
