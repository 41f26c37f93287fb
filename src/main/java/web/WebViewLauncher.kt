package web

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

/** Opens [NativeWebViewActivity]; the extras carry the `open` call's arguments under their own names. */
object WebViewLauncher {
    @JvmStatic
    fun open(
        ctx: Context, url: String, title: String?, mode: String?,
        showBack: Boolean, showClose: Boolean, showRefresh: Boolean, showMore: Boolean
    ) {
        val intent = Intent(ctx, NativeWebViewActivity::class.java)
            .putExtra("url", url)
            .putExtra("title", title ?: "")
            .putExtra("mode", mode ?: "")
            .putExtra("showBack", showBack)
            .putExtra("showClose", showClose)
            .putExtra("showRefresh", showRefresh)
            .putExtra("showMore", showMore)
        // Outside an activity the screen needs a task of its own
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        // Failures propagate to the caller, which answers OPEN_FAILED
        ctx.startActivity(intent)
    }
}
