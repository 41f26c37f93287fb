/* Stand-in for the FaceUnity kit's render-thread callback (not on Maven Central): releases the waiting caller. */
package callback;

import java.util.concurrent.CountDownLatch;

public final class RenderCallback implements Runnable {
    public final CountDownLatch latch;
    public final Object renderState;
    public final int code;
    public final boolean flag;

    public RenderCallback(CountDownLatch latch, Object renderState, int code, boolean flag) {
        this.latch = latch;
        this.renderState = renderState;
        this.code = code;
        this.flag = flag;
    }

    @Override
    public void run() {
        // Everything queued before this task has run on the render thread, so the caller may go on.
        latch.countDown();
    }
}
