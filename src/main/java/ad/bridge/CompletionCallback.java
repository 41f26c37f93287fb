package ad.bridge;

import android.app.Activity;

import com.galnorex.game.ren.xing_liao.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * With kind 0 the arguments are cast as (Boolean, Integer, String), and with any other kind as
 * (Boolean, Boolean, String). A mismatched type throws ClassCastException.
 */
public final class CompletionCallback implements Function3 {
    public final MainActivity activity;
    public final MethodChannel.Result result;
    public final AtomicBoolean done;
    public final int kind;

    public CompletionCallback(AtomicBoolean atomicBoolean, MainActivity mainActivity, MethodChannel.Result result, int kind) {
        this.kind = kind;
        this.done = atomicBoolean;
        this.activity = mainActivity;
        this.result = result;
    }

    @Override // kotlin.jvm.functions.Function3
    public final Object invoke(Object first, Object second, Object third) {
        int kind = this.kind;
        MethodChannel.Result result = this.result;
        Activity activity = this.activity;
        AtomicBoolean done = this.done;
        // This cast runs before the flag check, so a call that is ignored can still throw.
        boolean booleanValue = ((Boolean) first).booleanValue();
        // Only the first callback is delivered to the Flutter result
        switch (kind) {
            case 0: {
                // Pangle init: (success, code, message)
                int intValue = ((Integer) second).intValue();
                String str = (String) third;
                int flags = MainActivity.noFlags;
                Unit unit;
                // The flag is set before the task is posted, so a second invoke that races in is
                // dropped even if the first reply has not run yet.
                if (!done.compareAndSet(false, true)) {
                    unit = Unit.INSTANCE;
                } else {
                    // The reply is posted to the UI thread rather than sent from the calling
                    // thread.
                    activity.runOnUiThread(new PangleInitResultTask(booleanValue, result, intValue, str));
                    unit = Unit.INSTANCE;
                }
                return unit;
            }
            default: {
                // Reward ad: (shown, rewarded, errorMsg)
                boolean booleanValue1 = ((Boolean) second).booleanValue();
                String str = (String) third;
                int flags = MainActivity.noFlags;
                if (done.compareAndSet(false, true)) {
                    activity.runOnUiThread(new RewardResultTask(result, booleanValue, booleanValue1, str));
                }
                return Unit.INSTANCE;
            }
        }
    }
}
