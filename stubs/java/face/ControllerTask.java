/* Stand-in for the FaceUnity kit's controller-thread task (not on Maven Central): kind 0 runs the wrapped task. */
package face;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ControllerTask implements Runnable {
    public final int kind;
    public final Function0<Unit> task;

    public ControllerTask(int kind, Function0<Unit> task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public void run() {
        if (kind == 0) {
            task.invoke();
        }
    }
}
