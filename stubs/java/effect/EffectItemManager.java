/* Stand-in for the FaceUnity kit's prop item manager (not on Maven Central): keeps the key/path/handle tables. */
package effect;

import android.os.Handler;
import android.os.Message;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import sdk.SdkBridge;

public class EffectItemManager {
    public final String tag = "KIT_EffectItemManager";
    /** When set, posted tasks go to its looper; otherwise they run at once. */
    public Handler handler;
    public long lastTime;
    public int itemId = -1;
    public final SdkBridge sdk = new SdkBridge();
    public final Map<String, String> keyToPath = new LinkedHashMap<>();
    public final Map<String, Integer> pathToId = new LinkedHashMap<>();

    public void postTask(int what, Function0<Unit> task) {
        Handler h = handler;
        if (h == null) {
            task.invoke();
            return;
        }
        Message msg = Message.obtain(h, task::invoke);
        msg.what = what;
        h.sendMessage(msg);
    }

    public synchronized void removeKey(String key, String path) {
        keyToPath.remove(key);
        Integer id = pathToId.remove(path);
        if (id != null) {
            sdk.release(id);
        }
    }

    public synchronized void releaseAll() {
        for (Integer id : pathToId.values()) {
            sdk.release(id);
        }
        pathToId.clear();
        keyToPath.clear();
    }
}
