/*
 * Handles the three items of the popup built by ViewActionFunction. Item 1 opens the current page
 * in an outside browser, 2 copies its address, and 3 clears the WebView cache and cookies and
 * reloads. Items 1 and 2 use the WebView's current URL and fall back to activity.pageUrl when the
 * WebView reports none.
 */
package ad.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.MenuItem
import android.webkit.CookieManager
import android.widget.Toast
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity
import android.widget.PopupMenu

class WebMenuItemClickListener(val activity: NativeWebViewActivity) :
    PopupMenu.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        val url: String?
        when (item.itemId) {
            1 -> {
                url = activity.webView.url
                // WebView.url is null before any page has loaded, hence the fallback. Uri.parse
                // sits inside the try, so any failure while building or starting the intent shows
                // the browser toast.
                val finalUrl = url ?: activity.pageUrl
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    // Clearing component and selector makes resolution depend only on action, data
                    // and the browsable category.
                    intent.component = null
                    intent.selector = null
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(activity, "未找到可用的浏览器", Toast.LENGTH_SHORT).show()
                }
            }
            2 -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                url = activity.webView.url
                val clip = ClipData.newPlainText("url", url ?: activity.pageUrl)
                clipboard.setPrimaryClip(clip)
                Toast.makeText(activity, "链接已复制", Toast.LENGTH_SHORT).show()
            }
            3 -> {
                // clearCache(true) deletes disk-cached files as well as memory ones. Cookies are
                // removed for every site in the WebView's cookie store, not only this page's.
                activity.webView.clearCache(true)
                CookieManager.getInstance().removeAllCookies(null)
                activity.webView.reload()
                Toast.makeText(activity, "已清除网页数据", Toast.LENGTH_SHORT).show()
            }
        }
        // Returns true for every id, including ones not listed, which tells PopupMenu the click
        // was consumed.
        return true
    }
}
