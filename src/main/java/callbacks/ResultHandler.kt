package callbacks

import ad.bridge.CallOverlay
import android.graphics.Bitmap
import image.BitmapCallback

/**
 * Receives a loaded image; [kind] 19 (the only one used) is the call overlay's avatar, shown on the
 * video placeholder and on the voice avatar. Null clears them; views already dismissed are skipped.
 */
class ResultHandler(private val kind: Int) : BitmapCallback {
    override fun invoke(bitmap: Bitmap?) {
        CallOverlay.avatarView?.setImageBitmap(bitmap)
        CallOverlay.voiceAvatarView?.setImageBitmap(bitmap)
    }
}
