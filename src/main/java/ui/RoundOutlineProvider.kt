package ui

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Outline with rounded corners of [radius] px; [kind] 1 (the only one used) covers the whole view,
 * so clipToOutline rounds every child, the video texture included.
 */
class RoundOutlineProvider(private val radius: Float, private val kind: Int) : ViewOutlineProvider() {
    override fun getOutline(view: View, outline: Outline) {
        outline.setRoundRect(0, 0, view.width, view.height, radius)
    }
}
