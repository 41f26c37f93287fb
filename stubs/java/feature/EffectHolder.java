/* Stand-in for a FaceUnity kit feature bound to its renderer and item manager (not on Maven Central). */
package feature;

import effect.EffectItemManager;
import kotlin.Lazy;
import kotlin.LazyKt;
import render.Renderer;

public class EffectHolder {
    public final Renderer renderer = new Renderer();
    public long instanceId = -1L;
    public final Lazy<EffectItemManager> rendererLazy = LazyKt.lazy(EffectItemManager::new);
}
