/* Stand-in for the Flutter embedding (the host that loads the app): no Dart VM; a caller plays the Dart side. */
package io.flutter.plugin.common;

/** Messages pass as objects here, so no byte encoding is done. */
public interface MessageCodec<T> {
}
