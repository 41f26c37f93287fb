/* Stand-in for the Flutter embedding (the host that loads the app): no Dart VM; a caller plays the Dart side. */
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** Flutter's assets sit under flutter_assets/ in the app's assets. */
    public String getLookupKeyForAsset(String asset) {
        return "flutter_assets/" + asset;
    }
}
