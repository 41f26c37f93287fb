/* Stand-in for the Pangle ad SDK's local-config hook (not on Maven Central). */
package adsdk;

import org.json.JSONObject;

public interface LocalConfigProvider {
    /** The app's bundled SDK settings, used instead of fetching them. */
    JSONObject getLocalConfig();
}
