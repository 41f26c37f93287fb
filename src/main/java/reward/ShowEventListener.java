/*
 * Compares each incoming event's name and argument against the activity's current ad. Only an
 * event named "show" whose argument equals the ad's s() sets the activity's E to true.
 */
package reward;

import android.text.TextUtils;

import com.lorradex.fd.e;
import com.lorradex.wl.u_2;
import com.bytedance.sdk.openadsdk.core.component.reward.activity.TTRewardVideoActivity;

/** Sets the activity's flag when a "show" event arrives for its ad. */
public final class ShowEventListener implements u_2 {

    public final TTRewardVideoActivity activity;

    public ShowEventListener(TTRewardVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void b(String msg, String arg) {
        e ad = activity.dk_2;
        // With no ad there is nothing to compare, so every event is ignored.
        if (ad == null) {
            return;
        }
        String posID = ad.s();
        // TextUtils.equals treats two nulls as equal, so a null argument matches a null s().
        if (TextUtils.equals("show", msg) && TextUtils.equals(arg, posID)) {
            activity.E.set(true);
        }
    }
}
