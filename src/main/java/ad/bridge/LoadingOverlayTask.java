/*
 * Shows or hides a full-screen loading overlay on the current NativeWebViewActivity. The activity
 * comes from PluginState's weak reference, and the task does nothing when that reference is unset
 * or cleared, or points at another activity type. The overlay is built once and stored on the
 * activity, and later runs only toggle its visibility. It touches views, so it must run on the UI
 * thread.
 */
package ad.bridge;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity;

import java.lang.ref.Reference;

public final class LoadingOverlayTask implements Runnable {
        public final boolean show;

        public LoadingOverlayTask(boolean show) {
            this.show = show;
        }

        @Override
        public final void run() {
            // Read once into a local so the whole run works on one value even if another thread
            // replaces the volatile field.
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
                    // Built lazily on the first show; later shows skip straight to the visibility
                    // step, so repeated shows never stack extra overlays.
                    if (webActivity.loadingOverlay == null) {
                        // Translucent full-screen blocker with a centered spinner
                        FrameLayout overlay = new FrameLayout(webActivity);
                        overlay.setBackgroundColor(1711276032);
                        // Clickable, so touches stop at the overlay instead of reaching the web
                        // content beneath it.
                        overlay.setClickable(true);
                        ProgressBar progressBar = new ProgressBar(webActivity);
                        Drawable indeterminateDrawable = progressBar.getIndeterminateDrawable();
                        if (indeterminateDrawable != null) {
                            indeterminateDrawable.setTint(-38496);
                        }

                        // The spinner is 44 dp square and centred.
                        overlay.addView(progressBar, new FrameLayout.LayoutParams(webActivity.dpToPx(44.0F), webActivity.dpToPx(44.0F), Gravity.CENTER));
                        webActivity.loadingOverlay = overlay;
                        // The overlay covers the whole content area.
                        webActivity.addContentView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    View overlayView = webActivity.loadingOverlay;
                    if (overlayView != null) {
                        overlayView.setVisibility(View.VISIBLE);
                        return;
                    }
                } else {
                    // Hiding uses GONE but keeps the view attached, so a later show only flips
                    // visibility again; hiding before any show does nothing.
                    View overlayView = webActivity.loadingOverlay;
                    if (overlayView != null) {
                        overlayView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }
