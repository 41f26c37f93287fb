/* Stand-in for the ad SDK's in-app browser view (not on Maven Central): a WebView with a thin load-progress bar. */
package web;

import android.content.Context;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import ad.bridge.WebChromeHandler;

public class ProgressWebView extends android.webkit.WebView {
    public ProgressBar progressBar;

    @SuppressWarnings("deprecation")
    public ProgressWebView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        addView(progressBar, new AbsoluteLayout.LayoutParams(-1, 6, 0, 0));
        getSettings().setJavaScriptEnabled(true);
        // Console, alert, prompt and progress go through the app's merged chrome client, kind 1
        setWebChromeClient(new WebChromeHandler(this, 1));
    }
}
