/* Stand-in for the ocean-engine (juliang) SDK facade (not on Maven Central): init is accepted; the channel comes from the manifest. */
package mediation;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import privacy.PrivacyConfig;

public final class MediationAds {
    public static volatile PrivacyConfig config;
    /** Set by a test to make init throw. */
    public static volatile RuntimeException initError;

    private MediationAds() {
    }

    public static void init(Activity activity, PrivacyConfig config, Context context) {
        if (initError != null) {
            throw initError;
        }
        MediationAds.config = config;
        Log.i("MediationAds", "init debuggable=" + config.debuggable + " agreed=" + config.agreed);
    }

    /** The channel written into the app's package (manifest meta-data "CHANNEL"), or null when it has none. */
    public static String getChannel(Context context) {
        try {
            Bundle meta = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? null : meta.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
