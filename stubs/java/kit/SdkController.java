/* Stand-in for the FaceUnity kit's SDK controller (not on Maven Central): the cached frame state a teardown resets. */
package kit;

import face.FaceController;
import java.util.ArrayList;
import java.util.List;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class SdkController {
    public final Lazy<RenderState> renderState = LazyKt.lazy(RenderState::new);
    public final Lazy<FaceController> faceController = LazyKt.lazy(FaceController::new);
    public final Object lock = new Object();
    public int lastCameraFacing = -1;
    public Object lastInputData;
    public Object lastInputConfig;
    public Object cachedOutput;
    public Object cachedBuffer;
    public Object cachedTexture;
    public int lastWidth = -1;
    public int lastHeight = -1;
    public long lastFrameTime = -1L;
    public int frameCount;
    public final List<Object> loadedBundles = new ArrayList<>();
}
