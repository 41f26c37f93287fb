/* Stand-in for the Pangle ad SDK's reward video (not on Maven Central): a placeholder that grants the reward when it closes. */
package adsdk;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class RewardAd extends PlaceholderAd {
    public interface InteractionListener {
        void onAdShow();

        void onRewardVerify(boolean verified, int amount, String name);

        void onAdClose();
    }

    private final Runnable closer = this::close;
    private InteractionListener listener;
    private View view;

    RewardAd(BannerAdRequest request) {
        super(request);
    }

    public void setInteractionListener(InteractionListener listener) {
        this.listener = listener;
    }

    /** Covers the activity with the placeholder; it closes on a tap or once it has played. */
    public void show(Activity activity) {
        View v = createView(activity);
        v.setOnClickListener(x -> close());
        activity.addContentView(v, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view = v;
        if (listener != null) {
            listener.onAdShow();
        }
        MAIN.postDelayed(closer, PLAY_MS);
    }

    private void close() {
        View v = view;
        if (v == null) {
            return;
        }
        view = null;
        MAIN.removeCallbacks(closer);
        if (v.getParent() instanceof ViewGroup) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        if (listener != null) {
            listener.onRewardVerify(true, request.rewardCount, request.rewardLabel);
            listener.onAdClose();
        }
    }
}
