/*
 * Function object from View to Unit that runs one of four actions chosen by mode. It can therefore
 * be passed wherever a (View) -> Unit is expected, such as to RetryClickListener with a nonzero
 * mode.
 */
package ad.bridge

import android.view.View
import android.widget.PopupMenu
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

/** 0：返回；1：关闭；2：隐藏错误页并重新加载；其他：弹出更多菜单。 */
class ViewActionFunction(
    val activity: NativeWebViewActivity,
    val mode: Int
) : (View) -> Unit {

    override fun invoke(view: View) {
        when (mode) {
            0 -> {
                activity.onBackClick()
            }
            1 -> {
                activity.onCloseClick()
            }
            2 -> {
                val errorView = activity.errorView
                if (errorView != null) {
                    errorView.visibility = View.GONE
                }
                activity.webView.reload()
            }
            else -> {
                // The menu is anchored to the clicked view. Item ids 1, 2 and 3 are the ones
                // WebMenuItemClickListener handles, so the ids here and there must stay in step.
                val menu = PopupMenu(activity, view)
                menu.menu.add(0, 1, 0, "从浏览器打开")
                menu.menu.add(0, 2, 1, "复制链接")
                menu.menu.add(0, 3, 2, "清除数据")
                menu.setOnMenuItemClickListener(WebMenuItemClickListener(activity))
                menu.show()
            }
        }
    }
}
