/* Stand-in for the Flutter url-launcher plugin's message API (a Flutter plugin, not on Maven Central): c() gives its message codec. */
package io.flutter.plugins.urllauncher;

import io.flutter.plugin.common.StandardMessageCodec;

public final class UrlLauncherApi {
    private UrlLauncherApi() {
    }

    public static Object c() {
        return StandardMessageCodec.INSTANCE;
    }
}
