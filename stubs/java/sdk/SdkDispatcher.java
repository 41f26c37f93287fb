/* Stand-in for the FaceUnity SDK item binder (not on Maven Central): records which items are bound to which item. */
package sdk;

import java.util.LinkedHashMap;
import java.util.Map;

public final class SdkDispatcher {
    public static final Map<Integer, int[]> bindings = new LinkedHashMap<>();

    private SdkDispatcher() {
    }

    public static synchronized int bindItems(int itemId, int[] items) {
        bindings.put(itemId, items.clone());
        return 0;
    }
}
