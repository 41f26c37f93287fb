/* Stand-in for the FaceUnity kit's AI-parameter store (not on Maven Central): entries keyed by handle. */
package kit;

import face.FaceController;
import java.util.LinkedHashMap;
import java.util.Map;
import kotlin.Lazy;
import kotlin.LazyKt;

public final class ParamStore {
    public final Map<Object, Object> params = new LinkedHashMap<>();
    public final Lazy<FaceController> faceController = LazyKt.lazy(() -> BeautyController.getInstance().sdkController().faceController.getValue());
}
