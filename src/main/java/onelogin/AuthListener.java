/*
 * Receives the SDK's callbacks for a token request and settles the plugin's pending Flutter result
 * from them. Page creation records the activity and may register an ActivityLifecycleWatcher, so
 * that a finishing page cancels the request. A back press cancels directly. A result is turned
 * into a map and posted to the main thread through ResultPoster. Each path clears pendingResult
 * before replying, so whichever comes first answers and the others find nothing.
 */
package onelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.geetest.onelogin.listener.AbstractOneLoginListener;

import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONObject;

/** Bridges the SDK's activity lifecycle, back press and result callbacks. */
public final class AuthListener extends AbstractOneLoginListener {

    public final OneLoginPlugin plugin;

    public AuthListener(OneLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public final void onAuthActivityCreate(Activity activity) {
        if (activity == null) return;
        plugin.activityRef = new WeakReference<>(activity);
        Application app = plugin.appContext instanceof Application
                ? (Application) plugin.appContext : null;
        // The null check keeps a single watcher across repeated requests. When the context is not
        // an Application, no watcher is registered, and only a back press or a result can end the
        // request.
        if (app != null && plugin.lifecycleCallbacks == null) {
            plugin.lifecycleCallbacks = new ActivityLifecycleWatcher(plugin);
            app.registerActivityLifecycleCallbacks(plugin.lifecycleCallbacks);
        }
    }

    @Override
    public final void onBackButtonClick() {
        OneLoginPlugin.cancelPending(plugin);
    }

    @Override
    public final void onResult(JSONObject result) {
        MethodChannel.Result r = plugin.pendingResult;
        if (r == null) return;
        // Cleared before posting, so a later back press or page finish finds no result to cancel.
        plugin.pendingResult = null;
        HashMap<String, Object> map = new HashMap<>();
        if (result == null) {
            map.put("status", 500);
            map.put("cancelled", false);
        } else {
            // Missing fields fall back to status 500 and empty strings, and the SDK's process_id
            // key becomes processId; for example {status:200, token:"t"} gives status 200, token
            // "t" and empty strings for the rest.
            map.put("status", result.optInt("status", 500));
            map.put("token", result.optString("token", ""));
            map.put("processId", result.optString("process_id", ""));
            map.put("authcode", result.optString("authcode", ""));
            map.put("operator", result.optString("operator", ""));
            map.put("errorCode", result.optString("errorCode", ""));
            map.put("cancelled", false);
        }
        // Channel replies go through the main looper, where Flutter handles them.
        plugin.mainHandler.post(new ResultPoster(r, map));
    }
}
