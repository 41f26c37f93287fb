/* Stand-in for the Flutter embedding (the host that loads the app): no Dart VM; a caller plays the Dart side. */
package io.flutter.plugin.common;

/** Where the Dart side plugs in: channel handlers by name, and calls that the app sends to Dart. */
public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void setStreamHandler(String channel, EventChannel.StreamHandler handler);

    /** The app calls Dart; {@code callback} may be null. */
    void invokeMethod(String channel, String method, Object arguments, MethodChannel.Result callback);
}
