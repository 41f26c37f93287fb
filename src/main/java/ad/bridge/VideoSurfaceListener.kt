/*
 * Tracks the TextureView surface for CallOverlay: when the surface becomes available, video is
 * bound; when it is destroyed, surfaceReady goes false and bindVideo stops binding.
 */
package ad.bridge

import android.graphics.SurfaceTexture
import android.view.TextureView

/** 远端视频 TextureView 的 SurfaceTexture 生命周期:可用时绑定远端视频。 */
internal class VideoSurfaceListener : TextureView.SurfaceTextureListener {
    override fun onSurfaceTextureAvailable(st: SurfaceTexture, width: Int, height: Int) {
        CallOverlay.surfaceReady = true
        CallOverlay.bindVideo()
    }
    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, width: Int, height: Int) {}
    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        CallOverlay.surfaceReady = false
        // Returning true lets the framework release the SurfaceTexture.
        return true
    }
    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}
}
