/*
 * Turns a WebView download request into an ACTION_VIEW intent for the URL, so another app handles
 * the file; the other download arguments are ignored.
 */
package ad.bridge;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;
import android.widget.Toast;

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity;

public final class WebDownloadListener implements DownloadListener {
        public final NativeWebViewActivity activity;

        public WebDownloadListener(NativeWebViewActivity nativeWebViewActivity) {
            this.activity = nativeWebViewActivity;
        }

        @Override
        public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            try {
                // Any exception, such as ActivityNotFoundException when no app can open the URL,
                // ends in a short toast instead of crashing.
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (Exception e) {
                Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u8be5\u6587\u4ef6", Toast.LENGTH_SHORT).show();
            }
        }
    }
