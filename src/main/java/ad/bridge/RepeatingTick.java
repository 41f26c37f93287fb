/*
 * Refreshes CallOverlay's duration, then reposts itself on CallOverlay's handler every 1000 ms.
 */
package ad.bridge;

public final class RepeatingTick implements Runnable {
        @Override // java.lang.Runnable
        public final void run() {
            CallOverlay.refreshDuration();
            CallOverlay.mainHandler.postDelayed(this, 1000L);
        }
    }
