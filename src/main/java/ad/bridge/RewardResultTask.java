/*
 * Replies to a Flutter call with a map that describes a reward-ad outcome; CompletionCallback
 * creates this task and posts it to the UI thread.
 */
package ad.bridge;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

public final class RewardResultTask implements Runnable {
        public final MethodChannel.Result result;
        public final boolean wasShown;
        public final boolean wasRewarded;
        public final String errorMessage;

        public RewardResultTask(MethodChannel.Result result, boolean wasShown, boolean wasRewarded, String errorMessage) {
            this.result = result;
            this.wasShown = wasShown;
            this.wasRewarded = wasRewarded;
            this.errorMessage = errorMessage;
        }

        @Override
        public final void run() {
            // The caller receives these three keys. errorMessage passes through unchanged, null
            // included, because Kotlin's mapOf accepts null values.
            Map resultMap = MapsKt.mapOf(
                    TuplesKt.to("shown", Boolean.valueOf(this.wasShown)),
                    TuplesKt.to("rewarded", Boolean.valueOf(this.wasRewarded)),
                    TuplesKt.to("errorMsg", this.errorMessage));
            this.result.success(resultMap);
        }
    }
