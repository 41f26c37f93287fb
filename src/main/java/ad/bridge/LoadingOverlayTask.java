package ad.bridge;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity;

import java.lang.ref.Reference;

/**
 * Does nothing when the reference is unset, has been cleared, or holds an activity other than
 * NativeWebViewActivity.
 */
public final class LoadingOverlayTask implements Runnable {
        public final boolean show;

        public LoadingOverlayTask(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            boolean show = this.show;
            Reference activityRef = PluginState.activityRef;
            NativeWebViewActivity webActivity = null;
            Activity current;
            if (activityRef != null) {
                current = (Activity) activityRef.get();
            } else {
                current = null;
            }
            if (current instanceof NativeWebViewActivity) {
                webActivity = (NativeWebViewActivity) current;
            }
            if (webActivity != null) {
                if (show) {
                    // The overlay is built once and stored on the activity. Later shows only
                    // change its visibility.
                    if (webActivity.loadingOverlay == null) {
                        // Translucent full-screen blocker with a centered spinner
                        FrameLayout overlay = new FrameLayout(webActivity);
                        overlay.setBackgroundColor(1711276032);
                        // Being clickable keeps touches from reaching the page underneath.
                        overlay.setClickable(true);
                        ProgressBar progressBar = new ProgressBar(webActivity);
                        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
                        if (indeterminateDrawable != null) {
                            indeterminateDrawable.setTint(-38496);
                        }

                        // The spinner is 44 dp square, and gravity 17 centres it.
                        overlay.addView(progressBar, new FrameLayout.LayoutParams(webActivity.dpToPx(44.0F), webActivity.dpToPx(44.0F), 17));
                        webActivity.loadingOverlay = overlay;
                        // -1 by -1 is MATCH_PARENT both ways, so the overlay covers the whole
                        // content area.
                        webActivity.addContentView(overlay, new ViewGroup.LayoutParams(-1, -1));
                    }

                    View overlayView = webActivity.loadingOverlay;
                    if (overlayView != null) {
                        overlayView.setVisibility(0);
                        return;
                    }
                } else {
                    View overlayView = webActivity.loadingOverlay;
                    if (overlayView != null) {
                        // Setting it to GONE instead of removing it keeps the view for the next
                        // show.
                        overlayView.setVisibility(8);
                    }
                }
            }
        }
    }
