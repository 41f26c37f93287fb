package image

import android.graphics.Bitmap

/** Receives a loaded image, or null when the download failed. */
fun interface BitmapCallback {
    fun invoke(bitmap: Bitmap?)
}
