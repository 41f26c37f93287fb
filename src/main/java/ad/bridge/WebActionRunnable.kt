/*
 * Runnable that acts on the first element of args, chosen by mode. Mode 0 copies it to the
 * clipboard with a toast, 1 opens it as a link, and any other value forwards it to the page's
 * window.appLog. The two-argument constructor fixes mode at 1.
 */
package ad.bridge

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity
import org.json.JSONArray
import org.json.JSONObject

/** 快速复制 / 支付宝拉起 / H5 日志（0/1/其他）。 */
class WebActionRunnable(
    val activity: NativeWebViewActivity,
    val args: JSONArray,
    val mode: Int
) : Runnable {

    constructor(args: JSONArray, activity: NativeWebViewActivity) : this(activity, args, 1)

    override fun run() {
        when (mode) {
            0 -> {
                val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // optString(0) yields an empty string when args is empty, so an empty clip is
                // copied instead of an exception being thrown.
                val clip = ClipData.newPlainText("text", args.optString(0))
                clipboard.setPrimaryClip(clip)
                Toast.makeText(activity, "复制成功", Toast.LENGTH_SHORT).show()
            }
            1 -> {
                val url = args.optString(0)
                if (url.isNotEmpty()) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        intent.addCategory(Intent.CATEGORY_BROWSABLE)
                        // Clearing component and selector leaves only action, data and the
                        // browsable category for the system to resolve, so the link goes to
                        // whichever app handles that URL.
                        intent.component = null
                        intent.selector = null
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        activity.startActivity(intent)
                        // Returning here skips the install prompt below. That prompt appears only
                        // when the URL is empty or startActivity throws.
                        return
                    } catch (e: Exception) {
                    }
                }
                // 链接为空或无法打开时提示安装支付宝
                Toast.makeText(activity, "请安装支付宝最新版!", Toast.LENGTH_SHORT).show()
            }
            else -> {
                val arg = args.optString(0)
                // JSONObject.quote turns the text into a quoted, escaped string literal, so a"b
                // becomes "a\"b" and quotes in the text stay inside the argument. The
                // window.appLog guard makes the script do nothing when the page defines no such
                // function.
                activity.evaluateScript("window.appLog && window.appLog(" + JSONObject.quote(arg) + ");")
            }
        }
    }
}
