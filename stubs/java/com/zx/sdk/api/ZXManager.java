/* Stand-in for the ZX device-ID SDK entry (not on Maven Central). */
package com.zx.sdk.api;

public final class ZXManager {
    private ZXManager() {
    }

    public static ZXApi newSDK(String appId) {
        return new ZXApi(appId);
    }
}
