/* Stand-in for the Flutter embedding (the host that loads the app): no Dart VM; a caller plays the Dart side. */
package io.flutter.embedding.engine;

import android.content.Context;
import android.graphics.SurfaceTexture;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.view.TextureRegistry;
import java.util.LinkedHashMap;
import java.util.Map;

public class FlutterEngine {
    private final Context context;
    private final DartExecutor dartExecutor = new DartExecutor();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();
    private final Renderer renderer = new Renderer();
    private final Plugins plugins = new Plugins();
    private boolean destroyed;

    public FlutterEngine(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    public TextureRegistry getRenderer() {
        return renderer;
    }

    public Plugins getPlugins() {
        return plugins;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /** Detaches every plugin, as the embedding does when an engine goes. */
    public void destroy() {
        // Only the plugins are detached here. The real engine also tears down its platform views
        // and detaches from its native side, neither of which exists in this stub.
        plugins.removeAll();
        destroyed = true;
    }

    /** The engine's plugin registry. */
    public final class Plugins {
        private final Map<Class<?>, FlutterPlugin> attached = new LinkedHashMap<>();

        public void add(FlutterPlugin plugin) {
            if (attached.containsKey(plugin.getClass())) {
                return;
            }
            attached.put(plugin.getClass(), plugin);
            plugin.onAttachedToEngine(binding());
        }

        public FlutterPlugin get(Class<? extends FlutterPlugin> pluginClass) {
            return attached.get(pluginClass);
        }

        public void removeAll() {
            for (FlutterPlugin plugin : attached.values()) {
                plugin.onDetachedFromEngine(binding());
            }
            attached.clear();
        }

        private FlutterPlugin.FlutterPluginBinding binding() {
            return new FlutterPlugin.FlutterPluginBinding(context, dartExecutor, renderer);
        }
    }

    /** Hands out SurfaceTextures with increasing ids, as the renderer does. */
    private static final class Renderer implements TextureRegistry {
        private long nextId;

        @Override
        public synchronized SurfaceTextureEntry createSurfaceTexture() {
            final long id = nextId++;
            // Unlike the real renderer, the new texture is not registered with a native engine, so
            // frames written to it are never drawn.
            final SurfaceTexture texture = new SurfaceTexture(0);
            return new SurfaceTextureEntry() {
                @Override
                public SurfaceTexture surfaceTexture() {
                    return texture;
                }

                @Override
                public long id() {
                    return id;
                }

                @Override
                public void release() {
                    texture.release();
                }
            };
        }
    }
}
