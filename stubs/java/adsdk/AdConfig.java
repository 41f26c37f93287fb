/* Stand-in for the Pangle ad SDK's init config (not on Maven Central): a plain holder. */
package adsdk;

import java.util.Map;

public class AdConfig {
    public String appId;
    public String appName;
    public boolean debug;
    /** The app's privacy controller. */
    public Object privacy;
    public LocalConfigProvider localSettings;
    public Map<String, Object> extras;
}
