/*
 * Moves the call window horizontally to the animator's current value on each frame. It needs an
 * ofInt animator and does nothing once dismiss has cleared the window fields.
 */
package ad.bridge

import android.animation.ValueAnimator

/** 悬浮窗位置动画的每帧回调:把动画值写入窗口 x 并刷新布局。 */
internal class FloatWindowAnimListener : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator) {
        CallOverlay.layoutParams?.let { params ->
            val wm = CallOverlay.windowManager ?: return
            val root = CallOverlay.rootView ?: return
            params.x = animator.animatedValue as Int
            try { wm.updateViewLayout(root, params) } catch (_: Exception) {}
        }
    }
}
