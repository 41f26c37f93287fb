package app.media;

import android.media.MediaScannerConnection;
import android.net.Uri;

import kotlin.Result;

import x3.g;

/**
 * Resumes continuation g with the scanned Uri. A null Uri is treated as failure.
 */
final public class ScanCompletionListener implements MediaScannerConnection.OnScanCompletedListener{
    public final g continuation;
    public final String filePath;

    public ScanCompletionListener(g gVar,String str){
            this.continuation=gVar;
            this.filePath=str;
    }


    @Override
    public final void onScanCompleted(String str,Uri uri){
        g continuation=this.continuation;
        if(uri!=null) {
            continuation.resumeWith(uri);
            return;
        }
        // The message carries the file path, because str may not identify it.
        continuation.m(new Exception("File "+filePath+" could not be scanned"));
    }
}
