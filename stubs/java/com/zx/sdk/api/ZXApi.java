/* Stand-in for the ZX device-ID SDK (not on Maven Central): there is no device ID here, so openID is reported empty. */
package com.zx.sdk.api;

import android.content.Context;

public final class ZXApi {
    public final String appId;

    ZXApi(String appId) {
        this.appId = appId;
    }

    public void init(Context context) {
    }

    public void allowPermissionDialog(boolean allow) {
    }

    public void getOpenID(OpenIdListener listener, Context context) {
        listener.onOpenId("");
    }
}
