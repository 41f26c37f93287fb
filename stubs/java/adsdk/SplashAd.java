/* Stand-in for the Pangle ad SDK's splash ad (not on Maven Central): a placeholder that ends on a tap or after it has played. */
package adsdk;

import android.content.Context;
import android.view.View;

public final class SplashAd extends PlaceholderAd {
    public interface InteractionListener {
        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;
    private final Runnable timeOver = () -> end(false);
    private InteractionListener listener;
    private boolean ended;

    SplashAd(Context context, BannerAdRequest request) {
        super(request);
        view = createView(context);
        view.setOnClickListener(v -> end(true));
        // The countdown runs while the splash is on screen.
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                MAIN.postDelayed(timeOver, PLAY_MS);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                MAIN.removeCallbacks(timeOver);
            }
        });
    }

    public View getSplashView() {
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
