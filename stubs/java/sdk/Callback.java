/* Stand-in for the Pangle ad SDK's express-ad render listener (not on Maven Central). */
package sdk;

import android.view.View;

public interface Callback {
    void onRenderSuccess(View view, float width, float height);

    void onRenderFail(View view, String message, int code);
}
