/*
 * Handles a button on the download-task dialog: mode picks the behaviour and deleteFile picks the
 * branch within it. Every path finishes the activity afterwards.
 */
package downloaddialog;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.downloader.core.Downloader;
import com.downloader.model.DownloadInfo;
import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity;

import tasks.DispatchRunnable;

public final class DeleteTaskClickListener implements DialogInterface.OnClickListener {
    public final DownloadTaskDeleteActivity activity;
    public final boolean deleteFile;
    public final DownloadInfo info;
    public final int requestCode;
    public final int mode;

    public DeleteTaskClickListener(DownloadTaskDeleteActivity downloadTaskDeleteActivity, boolean deleteFile, DownloadInfo downloadInfo, int requestCode, int mode) {
        this.mode = mode;
        this.activity = downloadTaskDeleteActivity;
        this.deleteFile = deleteFile;
        this.info = downloadInfo;
        this.requestCode = requestCode;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            // In mode 0, deleteFile true passes activity, info and requestCode to the activity's
            // static a; false only closes the screen.
            case 0: {
                if (deleteFile) {
                    DownloadTaskDeleteActivity.a(activity, info, requestCode);
                }
                activity.finish();
                return;
            }
            // Any non-zero mode; here deleteFile false is the branch that calls a, while true
            // pauses the task.
            default: {
                if (deleteFile) {
                    // Restrict the task to Wi-Fi and pause it instead of deleting
                    info.setOnlyWifi(true);
                    Downloader.getInstance(activity).pause(info.getId());
                    // Posted 100 ms after the pause request on the main looper, with this listener
                    // and 6 as arguments; the main-looper post still runs after the activity
                    // finishes below.
                    new Handler(Looper.getMainLooper()).postDelayed(new DispatchRunnable(this, 6), 100L);
                } else {
                    DownloadTaskDeleteActivity.a(activity, info, requestCode);
                }
                activity.finish();
                return;
            }
        }
    }
}
