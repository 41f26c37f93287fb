/* Stand-in for the Flutter image-picker plugin's message API (a Flutter plugin, not on Maven Central): g() gives its message codec. */
package io.flutter.plugins.imagepicker;

import io.flutter.plugin.common.StandardMessageCodec;

public final class ImagePickerApi {
    private ImagePickerApi() {
    }

    public static Object g() {
        return StandardMessageCodec.INSTANCE;
    }
}
