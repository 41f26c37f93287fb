/* Stand-in for the FaceUnity kit's texture parameter holder (not on Maven Central): records params and cleared textures. */
package texture;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TextureManager {
    public final Map<String, Double> params = new LinkedHashMap<>();
    public final List<String> cleared = new ArrayList<>();

    public synchronized void setParam(double value, String key) {
        params.put(key, value);
    }

    public synchronized void clearTexture(String name) {
        cleared.add(name);
    }
}
