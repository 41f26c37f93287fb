/* Stand-in for the FaceUnity kit's feature renderer (not on Maven Central): records what it is asked to set; nothing is drawn. */
package render;

import android.os.Handler;
import android.os.Message;
import app.oaid.AdEventRouter;
import data.FeatureData;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import sdk.SdkBridge;

public class Renderer {
    public final String tag = "KIT_Renderer";
    /** When set, posted tasks go to its looper; otherwise they run at once. */
    public Handler handler;
    public long lastTime;
    public AdEventRouter callback;
    public boolean isBusy;
    public int itemId = -1;
    public final SdkBridge sdk = new SdkBridge();
    public FeatureData loaded;
    public final Map<String, Object> params = new LinkedHashMap<>();
    public final Map<Long, Boolean> enabled = new LinkedHashMap<>();

    public synchronized void setFeatureParam(long instanceId, String key, Object value) {
        params.put(key, value);
    }

    public synchronized void setFeatureSerializableParam(long instanceId, String key, Serializable value) {
        params.put(key, value);
    }

    public synchronized void setFeatureEnabled(long instanceId, boolean enable) {
        enabled.put(instanceId, enable);
    }

    public synchronized void setParam(Object value, String key) {
        params.put(key, value);
    }

    public void load(FeatureData data) {
        loaded = data;
    }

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
}
