/* Stand-in for the FaceUnity SDK item table (not on Maven Central): hands out item handles per bundle path. */
package sdk;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SdkBridge {
    public final Map<String, Object> itemMap = new LinkedHashMap<>();
    private int nextId = 1;

    /** Returns the handle of the bundle at path, creating one on first use. */
    public synchronized int findItem(String name, String path) {
        Object item = itemMap.get(path);
        if (item == null) {
            item = new SdkItem(nextId++);
            itemMap.put(path, item);
        }
        return ((SdkItem) item).id;
    }

    public synchronized void release(int id) {
        for (Iterator<Object> it = itemMap.values().iterator(); it.hasNext(); ) {
            if (((SdkItem) it.next()).id == id) {
                it.remove();
            }
        }
    }

    public void destroyItems(int[] ids) {
        for (int id : ids) {
            release(id);
        }
    }
}
