/*
 * Watches every activity destroyed in the app and reacts only to the auth page held in the
 * plugin's weak reference. When that page is finishing, it clears the reference and cancels the
 * plugin's pending token request. AuthListener registers it with the Application the first time an
 * auth page is created.
 */
package onelogin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/** Registered once the auth page is up; cancels a pending request when that page finishes. */
public final class ActivityLifecycleWatcher implements Application.ActivityLifecycleCallbacks {

    public final OneLoginPlugin plugin;

    public ActivityLifecycleWatcher(OneLoginPlugin plugin) {
        this.plugin = plugin;
    }

    @Override public final void onActivityCreated(Activity activity, Bundle bundle) {}
    @Override public final void onActivityStarted(Activity activity) {}
    @Override public final void onActivityResumed(Activity activity) {}
    @Override public final void onActivityPaused(Activity activity) {}
    @Override public final void onActivityStopped(Activity activity) {}
    @Override public final void onActivitySaveInstanceState(Activity activity, Bundle bundle) {}

    @Override
    public final void onActivityDestroyed(Activity activity) {
        Activity tracked = plugin.activityRef != null ? plugin.activityRef.get() : null;
        // isFinishing is false when the page is destroyed only to be recreated, so such a destroy
        // leaves the request pending.
        if (tracked != null && tracked == activity && activity.isFinishing()) {
            plugin.activityRef = null;
            OneLoginPlugin.cancelPending(plugin);
        }
    }
}
