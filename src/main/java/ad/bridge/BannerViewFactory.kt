/*
 * Builds a BannerPlatformView from the creation arguments sent by Flutter, using defaults when an
 * argument is missing or of another type.
 */
package ad.bridge

import android.content.Context
import io.flutter.plugin.common.MessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import kotlin.collections.emptyMap

class BannerViewFactory(codec: MessageCodec<Any>) : PlatformViewFactory(codec) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val params     = args as? Map<*, *> ?: emptyMap<String, Any>()
        val codeId: String = (params["codeId"] as? String) ?: ""
        // Only Int values count: a missing key or another number type, such as Long, gives 1053 by
        // 300 px.
        val widthPx: Int  = (params["widthPx"] as? Int)  ?: 1053
        val heightPx: Int = (params["heightPx"] as? Int) ?: 300
        return BannerPlatformView(context, codeId, widthPx, heightPx)
    }
}
