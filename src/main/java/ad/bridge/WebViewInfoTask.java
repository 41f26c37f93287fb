/*
 * Runs one of two actions on a NativeWebViewActivity, chosen by mode. One reads version, package
 * and channel fields from XysConfigHolder's JSON and passes them to page script; the other
 * navigates back.
 */
package ad.bridge;

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity;
import com.pichillilorenzo.flutter_inappwebview_android.XysConfigHolder;

import org.json.JSONObject;

/**
 * Mode 0 pushes app info into the page. Any other mode calls webGoBack.
 */
public final class WebViewInfoTask implements Runnable {
    public final NativeWebViewActivity activity;
    public final int mode;

    public WebViewInfoTask(NativeWebViewActivity nativeWebViewActivity, int mode) {
        this.mode = mode;
        this.activity = nativeWebViewActivity;
    }

    @Override
    public final void run() {
        try {
            switch (this.mode) {
                case 0: {
                    JSONObject config;
                    // A config string that fails to parse falls back to an empty object, so each
                    // optString below yields an empty string.
                    try {
                        config = new JSONObject(XysConfigHolder.appConfigJson);
                    } catch (Exception e) {
                        config = new JSONObject();
                    }
                    // Hand the app info to the page as a quoted JSON string
                    activity.evaluateScript("window.setAppInfo && window.setAppInfo(" + JSONObject.quote(new JSONObject()
                            .put("versionName", config.optString("appVersionName"))
                            .put("versionCode", config.optString("appVersionCode"))
                            .put("packageName", config.optString("appPackage"))
                            .put("channelName", config.optString("channel")).toString()) + ");");
                    return;
                }
                default: {
                    activity.webGoBack();
                    return;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable; JSONObject.put declares the checked JSONException,
            // and sneakyThrow lets it leave run without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions from run() without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
