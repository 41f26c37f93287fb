/* Stand-in for the FaceUnity kit's feature load request (not on Maven Central). */
package data;

import java.util.LinkedHashMap;

public final class FeatureData {
    public final ControlBundle bundle;
    public final LinkedHashMap<String, Object> params;
    public final boolean enabled;
    public final Object extra;
    public final long stamp;

    public FeatureData(ControlBundle bundle, LinkedHashMap<String, Object> params, boolean enabled, Object extra, long stamp) {
        this.bundle = bundle;
        this.params = params;
        this.enabled = enabled;
        this.extra = extra;
        this.stamp = stamp;
    }
}
