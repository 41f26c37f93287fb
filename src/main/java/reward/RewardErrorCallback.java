/*
 * Receives one of two outcomes of a reward request: a failure code with a message, or a response
 * object. For either one, it builds a Bundle through the activity's j using the ad type from
 * construction, then passes that Bundle to the activity's C.
 */
package reward;

import android.os.Bundle;

import com.lorradex.yl.cw;
import com.lorradex.yl.i_2;
import com.bytedance.sdk.openadsdk.core.component.reward.activity.TTRewardVideoActivity;

/** Turns the reward request's error or response into a result bundle for the activity. */
public final class RewardErrorCallback implements i_2.x_2 {

    public final TTRewardVideoActivity activity;
    public final int adType;
    public final int rewardAmount;
    public final String rewardName;

    public RewardErrorCallback(TTRewardVideoActivity activity, int adType, int rewardAmount, String rewardName) {
        this.activity = activity;
        this.adType = adType;
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    @Override
    public final void b(int code, String msg) {
        // On failure, the request's own code and message go through with the amount and name given
        // at construction, and the second and last flags are false.
        Bundle bundle = activity.j(this.adType, false, code, msg, this.rewardAmount, this.rewardName, false);
        activity.C(bundle);
    }

    @Override
    public final void b(cw.ao result) {
        Bundle bundle;
        int rewardAmount = result.u.b();
        String rewardName = result.u.g();
        // On a response, amount and name come from the response rather than the constructor;
        // result.g picks code 10111 with the second flag true, otherwise 10112 with it false, and
        // the last flag is true in both cases.
        if (result.g) {
            bundle = activity.j(this.adType, true, 10111, "reward failed", rewardAmount, rewardName, true);
        } else {
            bundle = activity.j(this.adType, false, 10112, "server refuse", rewardAmount, rewardName, true);
        }
        activity.C(bundle);
    }
}
