/*
 * Builds one AliveView per Flutter create request: it copies the creation arguments onto the view,
 * inflates a layout found by name at run time into its container, and keeps the most recent view.
 */
package app.alive

import android.content.Context
import android.view.LayoutInflater
import android.widget.FrameLayout
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AliveViewFactory(codec: MessageCodec<Any>) : PlatformViewFactory(codec) {
    var view : AliveView? = null

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        // args must be a Map or null; any other type throws ClassCastException here.
        val params = args as Map<*, *>?
        val aliveView = AliveView()
        aliveView.params = params

        // getIdentifier returns 0 when the app package has no layout with this name.
        val resId: Int = context.getResources().getIdentifier(
            "preview_layout",
            "layout",
            context.getPackageName()
        )
        aliveView.container = LayoutInflater.from(context).inflate(
            resId,
            null
        ) as FrameLayout

        // Each create overwrites this, so only the last view made is kept.
        this.view = aliveView
        return aliveView
    }
}
