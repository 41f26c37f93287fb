package ad.bridge;

import android.app.Activity;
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
            Activity activity = this.activity;
            boolean hide = this.hideFromRecents;
            int flags = MainActivity.noFlags;
            boolean apply = false;
            // Below API 33, or if the call throws, the answer is false. The Dart side learns
            // whether the setting took effect.
            if (Build.VERSION.SDK_INT >= 33) {
                try {
                    // When hide is true, the recents screenshot is disabled.
                    activity.setRecentsScreenshotEnabled(!hide);
                    apply = true;
                } catch (Exception e) { apply = false; }
            }
            Boolean applyResult = Boolean.valueOf(apply);
            // Always answers once with a Boolean.
            result.success(applyResult);
        }
    }
