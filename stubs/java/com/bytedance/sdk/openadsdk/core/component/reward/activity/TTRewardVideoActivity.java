/* Stand-in for the Pangle/CSJ reward-video screen (not on Maven Central): builds the reward result bundle and records the last one it was given. */
package com.bytedance.sdk.openadsdk.core.component.reward.activity;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.atomic.AtomicBoolean;

public class TTRewardVideoActivity extends Activity {
    /** The ad shown on this screen (null before one is bound). */
    public com.lorradex.fd.e dk_2;
    /** Set once the ad's "show" event has arrived. */
    public final AtomicBoolean E = new AtomicBoolean(false);
    /** The last reward result passed to {@link #C(Bundle)}. */
    public Bundle lastResult;

    /** Builds a reward result. */
    public Bundle j(int adType, boolean verified, int code, String msg, int rewardAmount, String rewardName, boolean fromResponse) {
        Bundle bundle = new Bundle();
        bundle.putInt("adType", adType);
        bundle.putBoolean("verified", verified);
        bundle.putInt("code", code);
        bundle.putString("msg", msg);
        bundle.putInt("rewardAmount", rewardAmount);
        bundle.putString("rewardName", rewardName);
        bundle.putBoolean("fromResponse", fromResponse);
        return bundle;
    }

    /** Takes a reward result. */
    public void C(Bundle result) {
        lastResult = result;
    }
}
