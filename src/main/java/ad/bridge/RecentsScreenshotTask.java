/*
 * Answers a Flutter call by turning the activity's recents screenshot on or off, and replies true
 * only when the setting was applied.
 */
package ad.bridge;

import android.os.Build;

import com.galnorex.game.ren.xing_liao.MainActivity;

import io.flutter.plugin.common.MethodChannel;

public final class RecentsScreenshotTask implements Runnable {
        public final MainActivity activity;
        public final MethodChannel.Result result;
        public final boolean hideFromRecents;

    public RecentsScreenshotTask(MethodChannel.Result result, MainActivity activity, boolean hideFromRecents) {
            this.result = result;
            this.activity = activity;
            this.hideFromRecents = hideFromRecents;
        }

        @Override
    public final void run() {
            boolean apply = false;
            // The call exists only from Android 13 (API 33); older devices reply false without
            // trying it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                try {
                    // When hideFromRecents is true, the recents screenshot is disabled.
                    activity.setRecentsScreenshotEnabled(!hideFromRecents);
                    apply = true;
                } catch (Exception e) { apply = false; }
            }
            // Every path reaches this line, including when the call throws, so the Result is
            // answered exactly once.
            result.success(Boolean.valueOf(apply));
        }
    }
