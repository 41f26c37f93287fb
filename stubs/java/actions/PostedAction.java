/* Stand-in for the ad SDK browser's posted UI actions (not on Maven Central); kind 3 asks the user a JS prompt. */
package actions;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsPromptResult;
import android.widget.EditText;

import ad.bridge.WebChromeHandler;

public final class PostedAction implements Runnable {
    private final int kind;
    private final WebChromeHandler handler;
    private final String message;
    private final JsPromptResult result;
    private final String[] text;

    public PostedAction(int kind, WebChromeHandler handler, String message, JsPromptResult result, String[] text) {
        this.kind = kind;
        this.handler = handler;
        this.message = message;
        this.result = result;
        this.text = text;
    }

    @Override
    public void run() {
        if (kind != 3) return;
        // The prompt's answer goes back to the page: the typed text on ok, cancel otherwise
        Context context = ((android.view.View) handler.host).getContext();
        EditText input = new EditText(context);
        input.setText(text[0]);
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setView(input)
                .setPositiveButton("ok", (d, w) -> {
                    text[0] = input.getText().toString();
                    if (result != null) result.confirm(text[0]);
                })
                .setNegativeButton("cancel", (d, w) -> {
                    if (result != null) result.cancel();
                })
                .setCancelable(false)
                .show();
    }
}
