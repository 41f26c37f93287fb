/* Stand-in for the ad SDK browser's alert button listener (not on Maven Central): confirms the JS alert. */
package web;

import android.content.DialogInterface;
import android.webkit.JsResult;

public final class JsAlertConfirmListener implements DialogInterface.OnClickListener {
    private final JsResult result;

    public JsAlertConfirmListener(JsResult result) {
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Lets the page's alert() return
        if (result != null) result.confirm();
    }
}
