/* Stand-in for the Pangle ad SDK's splash ad (not on Maven Central): a placeholder that is skipped by a tap or times out once the timeout of its load has passed. */
package adsdk;

import android.content.Context;
import android.view.View;

public final class SplashAd extends PlaceholderAd {
    public interface InteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private final int timeoutMs;
    private final Runnable timeOver = () -> end(false);
    private InteractionListener listener;
    private boolean ended;

    SplashAd(Context context, BannerAdRequest request, int timeoutMs) {
        super(request);
        this.timeoutMs = timeoutMs;
        view = createView(context);
        view.setOnClickListener(v -> end(true));
    }

    /** Hands out the splash view; its countdown starts now. */
    public View getSplashView() {
        MAIN.removeCallbacks(timeOver);
        MAIN.postDelayed(timeOver, timeoutMs);
        return view;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    private void end(boolean skipped) {
        if (ended) {
            return;
        }
        ended = true;
        MAIN.removeCallbacks(timeOver);
        if (listener == null) {
            return;
        }
        if (skipped) {
            listener.onAdSkip();
        } else {
            listener.onAdTimeOver();
        }
    }
}
