/* Stand-in for the RongCloud log uploader (not on Maven Central): records the file and releases the waiter; it sends nothing. */
package io.rong.rtslog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

public class RtsLogUploadManager {
    public final List<File> uploaded = new CopyOnWriteArrayList<>();

    /** "Uploads" one log file, then counts the latch down so the caller never blocks. */
    public static void a(RtsLogUploadManager manager, File file, CountDownLatch done) {
        try {
            manager.uploaded.add(file);
        } finally {
            done.countDown();
        }
    }
}
