/* Stand-in for the RongCloud log uploader (not on Maven Central): releases the waiter; it sends nothing. */
package io.rong.rtslog;

import java.io.File;
import java.util.concurrent.CountDownLatch;

public class RtsLogUploadManager {
    /** "Uploads" one log file: counts the latch down so the caller never blocks. */
    public static void a(RtsLogUploadManager manager, File file, CountDownLatch done) {
        done.countDown();
    }
}
