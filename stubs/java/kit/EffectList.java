/* Stand-in for the FaceUnity kit's list of loaded effect props (not on Maven Central). */
package kit;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class EffectList {
    private final List<Object> items = new ArrayList<>();

    public synchronized void add(Object item) {
        items.add(item);
    }

    public synchronized Collection<Object> items() {
        return new ArrayList<>(items);
    }

    public synchronized void clear() {
        items.clear();
    }
}
