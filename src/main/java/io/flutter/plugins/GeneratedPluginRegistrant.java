package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.StandardMessageCodec;

/** The app's plugin registrant, which the Flutter host calls when it configures an engine. */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add(new onelogin.OneLoginPlugin());
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory(
                "app.xingliao/alive_preview", new app.alive.AliveViewFactory(StandardMessageCodec.INSTANCE));
        flutterEngine.getPlugins().add(new app.beauty.BeautyPlugin());
    }
}
