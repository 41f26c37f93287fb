/* Stand-in for the PostHog-android view helpers: whether a view can still be worked on. */
package views;

import android.app.Activity;
import android.view.View;

public final class ViewChecks {
    private ViewChecks() {}

    /** False when the view's activity is finishing or destroyed. */
    public static boolean isValid(View view) {
        if (view.getContext() instanceof Activity) {
            Activity activity = (Activity) view.getContext();
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return true;
    }
}
