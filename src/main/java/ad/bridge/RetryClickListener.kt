/*
 * Click listener whose behaviour is fixed by mode at construction. Mode 0 treats target as a
 * NativeWebViewActivity, hides its error view if present and reloads the WebView; any other mode
 * casts target to a function of View and calls it with the clicked view.
 */
package ad.bridge

import android.view.View
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

/** 0：隐藏错误页并重新加载；其他：把被点击的 View 交给 target 函数。 */
class RetryClickListener(
    val target: Any,
    val mode: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (mode) {
            0 -> {
                val activity = target as NativeWebViewActivity
                val errorView = activity.errorView
                if (errorView != null) {
                    errorView.visibility = View.GONE
                }
                activity.webView.reload()
            }
            else -> {
                val func = target as (View) -> Unit
                func.invoke(view!!)
            }
        }
    }
}
