/* Stand-in for the ocean-engine (juliang) SDK facade (not on Maven Central): init is accepted; no channel pack is present. */
package mediation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import privacy.PrivacyConfig;

public final class MediationAds {
    public static volatile PrivacyConfig config;

    private MediationAds() {
    }

    public static void init(Activity activity, PrivacyConfig config, Context context) {
        MediationAds.config = config;
        Log.i("MediationAds", "init debuggable=" + config.debuggable + " agreed=" + config.agreed);
    }

    /** The channel written into the installed package; this build carries none. */
    public static String getChannel(Context context) {
        return null;
    }
}
