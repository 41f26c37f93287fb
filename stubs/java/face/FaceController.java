/* Stand-in for the FaceUnity kit's face controller (not on Maven Central): the instance, scene and texture tables a release clears. */
package face;

import android.os.Handler;
import java.util.LinkedHashMap;
import java.util.Map;
import sdk.SdkBridge;

public final class FaceController {
    public volatile Handler controllerHandler;
    public volatile long controllerThreadId = -1L;
    public int sceneId = -1;
    public final SdkBridge sdk = new SdkBridge();
    public final Map<Object, Object> textures = new LinkedHashMap<>();
    public final Map<Object, Number> scenes = new LinkedHashMap<>();
    public final Map<Object, Number> items = new LinkedHashMap<>();
    /** Handles of the parameter entries released so far. */
    public final Map<Long, Object> releasedItems = new LinkedHashMap<>();

    public synchronized void releaseItem(long handle, Object item) {
        releasedItems.put(handle, item);
    }
}
