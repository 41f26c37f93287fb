/* Stand-in for the FaceUnity kit's render-thread state (not on Maven Central): the handler of the render thread, if one runs. */
package kit;

import android.os.Handler;

public final class RenderState {
    public volatile Handler handler;
}
