package logging

import ad.bridge.LoadFinishAction
import adsdk.AdSdkLauncher
import adsdk.BannerAdRequest
import adsdk.SplashAd
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import app.connection.DeferredTask
import com.galnorex.game.ren.xing_liao.MainActivity
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Splash ad helper: loads a Pangle splash, shows it full-screen over the activity and, when it is
 * skipped, ends or fails, removes it and runs the finish task once.
 */
internal object AdLogger {

    /** The splash views on screen by their call's done flag; [finish] removes its own. */
    private val splashViews = HashMap<AtomicBoolean, View>()

    fun showSplash(act: MainActivity, codeId: String, w: Int, h: Int, timeoutMs: Int, onFinish: DeferredTask) {
        // A fresh flag: DeferredTask(2) guards the Dart reply with the caller's own one.
        val done = AtomicBoolean(false)
        val end = LoadFinishAction(done, onFinish)
        val request = BannerAdRequest().apply {
            this.codeId = codeId
            width = w
            height = h
        }
        AdSdkLauncher.instance.adManager().createAdNative(act).loadSplashAd(request, object : AdSdkLauncher.AdNative.SplashListener {
            override fun onError(code: Int, msg: String?) {
                Log.w("PangleAd", "splash: 加载失败 code=$code msg=$msg")
                end()
            }

            override fun onSplashAdLoad(ad: SplashAd) {
                val view = ad.splashView ?: return end()
                ad.setInteractionListener(object : SplashAd.InteractionListener {
                    override fun onAdSkip() = end()
                    override fun onAdTimeOver() = end()
                })
                splashViews[done] = view
                try {
                    act.addContentView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                } catch (e: Exception) {
                    Log.w("PangleAd", "splash: 展示失败 ${e.message}")
                    end()
                }
            }
        }, timeoutMs)
    }

    fun finish(done: AtomicBoolean, onFinish: DeferredTask) {
        if (done.compareAndSet(false, true)) {
            splashViews.remove(done)?.let { (it.parent as? ViewGroup)?.removeView(it) }
            onFinish.invoke()
        }
    }
}
