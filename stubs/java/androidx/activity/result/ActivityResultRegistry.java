/* Stand-in for an androidx.activity.result helper (Google Maven is not reachable here): a() makes a new instance. */
package androidx.activity.result;

public class ActivityResultRegistry {
    public static Object a() {
        return new ActivityResultRegistry();
    }
}
