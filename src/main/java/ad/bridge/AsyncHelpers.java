/*
 * Holds process-wide static helpers: a single-threaded executor that runs submitted work one task
 * at a time, a main-thread Handler, and one shared concurrent map.
 */
package ad.bridge;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AsyncHelpers {
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The map is raw, and as a ConcurrentHashMap it rejects null keys and null values.
     */
    public static final ConcurrentHashMap cache = new ConcurrentHashMap();
}
