package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import kotlin.Result;

import x3.ContinuationAdapter;

/**
 * Resumes the continuation with the scanned Uri. A null Uri is treated as failure.
 */
final public class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener{
    public final ContinuationAdapter continuation;
    public final String filePath;

    public ScanCompletionListener(ContinuationAdapter continuation,String filePath){
            this.continuation=continuation;
            this.filePath=filePath;
    }


    @Override
    public final void onScanCompleted(String path,Uri uri){
        if(uri!=null) {
            continuation.resumeWith(uri);
            return;
        }
        // The message carries the file path, because path may not identify it.
        continuation.resumeWithError(new Exception("File "+filePath+" could not be scanned"));
    }
}
