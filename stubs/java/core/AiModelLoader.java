/* Stand-in for the FaceUnity kit's model loader (not on Maven Central): only its application context. */
package core;

import android.content.Context;
import appcontext.AppContextHolder;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class AiModelLoader {
    public static final Lazy<Context> context = LazyKt.lazy(AppContextHolder::application);

    private AiModelLoader() {
    }
}
