/* Stand-in for the Flutter embedding (the host that loads the app): no Dart VM; a caller plays the Dart side. */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import io.flutter.embedding.engine.FlutterEngine;
import java.lang.reflect.Method;

public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlutterEngine provided = provideFlutterEngine(this);
        flutterEngine = provided != null ? provided : new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Registers the app's plugins through its generated registrant, as the embedding does. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        try {
            Class<?> registrant = Class.forName("io.flutter.plugins.GeneratedPluginRegistrant");
            Method registerWith = registrant.getDeclaredMethod("registerWith", FlutterEngine.class);
            registerWith.invoke(null, flutterEngine);
        } catch (Exception e) {
            Log.w("FlutterActivity", "Tried to automatically register plugins with FlutterEngine ("
                    + flutterEngine + ") but could not find or invoke the GeneratedPluginRegistrant.", e);
        }
    }

    public FlutterEngine provideFlutterEngine(Context context) {
        return null;
    }

    public boolean shouldDestroyEngineWithHost() {
        return true;
    }

    /** Dart's SystemNavigator.pop; the embedding finishes the activity unless this answers true. */
    public boolean popSystemNavigator() {
        return false;
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (flutterEngine != null && shouldDestroyEngineWithHost()) {
            flutterEngine.destroy();
        }
    }
}
