/* Stand-in for the ZX device-ID SDK's openID callback (not on Maven Central). */
package com.zx.sdk.api;

public interface OpenIdListener {
    void onOpenId(String openId);
}
