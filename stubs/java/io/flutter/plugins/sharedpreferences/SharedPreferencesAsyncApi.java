/* Stand-in for the Flutter shared-preferences plugin's message API (a Flutter plugin, not on Maven Central): k() gives its message codec. */
package io.flutter.plugins.sharedpreferences;

import io.flutter.plugin.common.StandardMessageCodec;

public final class SharedPreferencesAsyncApi {
    private SharedPreferencesAsyncApi() {
    }

    public static Object k() {
        return StandardMessageCodec.INSTANCE;
    }
}
