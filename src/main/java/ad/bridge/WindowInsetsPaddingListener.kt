/*
 * Pads the view so its content clears the system bars, always with zero left and right padding.
 * The top padding is dropped when the activity's displayMode is "fullscreen".
 */
package ad.bridge

import android.os.Build
import android.view.View
import android.view.WindowInsets
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

class WindowInsetsPaddingListener(val activity: NativeWebViewActivity) : View.OnApplyWindowInsetsListener {

    override fun onApplyWindowInsets(view: View, insets: WindowInsets): WindowInsets {
        val statusTop: Int
        val navBottom: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On API 30 and later the keyboard inset is merged in, so while the keyboard is open
            // the bottom padding covers it as well as the navigation bar.
            val bars = insets.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.ime())
            statusTop = bars.top
            navBottom = bars.bottom
        } else {
            statusTop = insets.systemWindowInsetTop
            navBottom = insets.systemWindowInsetBottom
        }
        // 全屏模式下不留出顶部状态栏的空间
        view.setPadding(0, if (activity.displayMode == "fullscreen") 0 else statusTop, 0, navBottom)
        // The insets are returned unconsumed, so child views still receive them.
        return insets
    }
}
