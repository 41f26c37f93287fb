/* Stand-in for the Geetest OneLogin one-tap sign-in SDK (not on Maven Central): one-tap login is unavailable here, so every token request fails through the listener. */
package com.geetest.onelogin;

import android.content.Context;

import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

public final class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();

    /** What the app set the SDK up with. */
    public volatile String appId;
    public volatile int connectTimeout;
    public volatile int requestTimeout;
    public volatile boolean logEnabled;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean enable) {
        logEnabled = enable;
        return this;
    }

    public OneLoginHelper setRequestTimeout(int connect, int request) {
        connectTimeout = connect;
        requestTimeout = request;
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.appId = appId;
        return this;
    }

    /** Pre-fetching a number needs the carrier service, which is not here. */
    public void register(String key, int timeout) {
    }

    public void register(String key) {
    }

    public boolean isPreGetTokenResultValidate() {
        return false;
    }

    /** Answers at once with a failure: no auth page opens and no token is issued. */
    public void requestToken(OneLoginThemeConfig config, AbstractOneLoginListener listener) {
        JSONObject result = new JSONObject();
        try {
            result.put("status", 500);
            result.put("errorCode", "-1");
            result.put("msg", "one-tap login unavailable");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        listener.onResult(result);
    }

    public void dismissAuthActivity() {
    }
}
