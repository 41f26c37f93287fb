/* Stand-in for the ad SDK's "delete download task" dialog screen (ByteDance socialbase, not on Maven Central). */
package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;

import com.downloader.core.Downloader;
import com.downloader.model.DownloadInfo;

public class DownloadTaskDeleteActivity extends Activity {
    /** Deletes the task (the request code is the dialog's; the stand-in has no use for it). */
    public static void a(DownloadTaskDeleteActivity activity, DownloadInfo info, int requestCode) {
        Downloader.getInstance(activity).delete(info.getId());
    }
}
