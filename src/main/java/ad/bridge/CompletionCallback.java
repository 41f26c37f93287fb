/*
 * Turns a three-argument Kotlin callback into at most one reply on a Flutter method-channel
 * result, posted to the activity's UI thread; kind picks between an init-result reply and a
 * reward-result reply.
 */
package ad.bridge;

import com.galnorex.game.ren.xing_liao.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public final class CompletionCallback implements Function3 {
    public final MainActivity activity;
    public final MethodChannel.Result result;
    /**
     * Supplied by the caller, so several callbacks can share one flag; once it is set, every later
     * invocation is dropped, and the Result is never answered twice.
     */
    public final AtomicBoolean done;
    public final int kind;

    public CompletionCallback(AtomicBoolean done, MainActivity activity, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.done = done;
        this.activity = activity;
        this.result = result;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object first, Object second, Object third) {
        // Unboxing means a null or non-Boolean first argument throws before any reply is sent.
        boolean success = ((Boolean) first).booleanValue();
        // Only the first callback is delivered to the Flutter result
        switch (kind) {
            case 0: {
                // Pangle init: (success, code, message)
                int code = ((Integer) second).intValue();
                String message = (String) third;
                if (done.compareAndSet(false, true)) {
                    activity.runOnUiThread(new PangleInitResultTask(success, result, code, message));
                }
                return Unit.INSTANCE;
            }
            // Any kind other than 0 lands here.
            default: {
                // Reward ad: (shown, rewarded, errorMsg)
                boolean rewarded = ((Boolean) second).booleanValue();
                String message = (String) third;
                if (done.compareAndSet(false, true)) {
                    activity.runOnUiThread(new RewardResultTask(result, success, rewarded, message));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
