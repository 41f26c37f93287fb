/* Stand-in for an ad SDK task posted by the download dialog (merged lambda, not on Maven Central): kind 6 resumes the task that was just set to Wi-Fi only. */
package tasks;

import com.downloader.core.Downloader;

import downloaddialog.DeleteTaskClickListener;

public class DispatchRunnable implements Runnable {
    private final Object target;
    private final int kind;

    public DispatchRunnable(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 6) {
            DeleteTaskClickListener listener = (DeleteTaskClickListener) target;
            Downloader.getInstance(listener.activity).resume(listener.info.getId());
        }
    }
}
