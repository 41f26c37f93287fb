/* Stand-in for the PostHog-android replay's per-view listener pair (draw and global layout). */
package replay.support;

import android.view.ViewTreeObserver;

public class ViewListeners {
    public final ViewTreeObserver.OnDrawListener drawListener;
    public final ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public ViewListeners(ViewTreeObserver.OnDrawListener drawListener, ViewTreeObserver.OnGlobalLayoutListener layoutListener) {
        this.drawListener = drawListener;
        this.layoutListener = layoutListener;
    }
}
