/* Stand-in for the Pangle ad SDK (not on Maven Central): the placeholder creative every filled load serves. */
package adsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class PlaceholderAd {
    /** How long a placeholder plays: it has nothing to play, so it ends on the next turn of the main loop. */
    public static final long PLAY_MS = 0L;
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final BannerAdRequest request;

    PlaceholderAd(BannerAdRequest request) {
        this.request = request;
    }

    /** A solid-colour view with the word AD. */
    public static View createView(Context context) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF3F51B5);
        return view;
    }
}
