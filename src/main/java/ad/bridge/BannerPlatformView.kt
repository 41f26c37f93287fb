/*
 * Hosts a banner ad inside a Flutter platform view. Construction requests an express banner for
 * codeId at the given pixel size and passes the load result to a PluginResultHolder built from
 * this view. getView exposes the FrameLayout container. dispose destroys any banner held and
 * empties the container. An empty codeId skips the request and leaves the container blank.
 */
package ad.bridge

import adsdk.AdCategory
import adsdk.AdSdkLauncher
import adsdk.BannerAdRequest
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import com.adlib.banner.ExpressBannerAd
import io.flutter.plugin.platform.PlatformView

/**
 * 原生横幅广告 PlatformView:按 codeId 加载模板横幅广告,结果交给 PluginResultHolder;
 * dispose 时销毁广告并清空容器。
 */
class BannerPlatformView(
    context: Context,
    codeId: String,
    width: Int,
    height: Int,
) : PlatformView {

    /**
     * Declared before the init block, so Kotlin's declaration-order initialization has already
     * created it when PluginResultHolder receives this.
     */
    @JvmField
    val container = FrameLayout(context)
    @JvmField
    var banner: ExpressBannerAd? = null
    @JvmField
    val activity: Activity? = context as? Activity

    override fun getView(): View = container

    override fun dispose() {
        banner?.destroy()
        // Cleared after destroy so a second dispose call does not destroy the same ad again.
        banner = null
        container.removeAllViews()
    }

    init {
        if (codeId.isNotEmpty()) {
            val adNative = AdSdkLauncher.instance.adManager().createAdNative(context)
            val request = BannerAdRequest().apply {
                this.codeId = codeId
                adType = 1
                supportDeepLink = true
                muted = false
                this.width = width
                this.height = height
                expressWidth = 0.0f
                expressHeight = 0.0f
                extraInfo = null
                userId = "defaultUser"
                layoutMode = 2
                renderEnabled = true
                adToken = null
                rewardCount = 0
                rewardLabel = null
                creativeId = null
                extJson = null
                adMarkup = null
                loadMode = 0
                mediaParams = null
                abValue = null
                adCategory = AdCategory.UNKNOWN
                requestTag = null
                slotMode = 0
                linkTag = null
            }

            adNative.loadBannerExpressAd(request, PluginResultHolder(this))
        }
    }
}
