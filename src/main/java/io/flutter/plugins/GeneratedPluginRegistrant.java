package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/** The app's plugin registrant, which the Flutter host calls when it configures an engine. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new onelogin.OneLoginPlugin());
        flutterEngine.getPlugins().add(new app.beauty.BeautyPlugin());
    }
}
