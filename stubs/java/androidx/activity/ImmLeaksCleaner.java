/* Stand-in for an androidx.activity helper (Google Maven is not reachable here): a() makes a new instance. */
package androidx.activity;

public final class ImmLeaksCleaner {
    public static Object a() {
        return new ImmLeaksCleaner();
    }
}
