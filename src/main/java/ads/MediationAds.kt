package ads

import ad.bridge.LoadFinishCallback
import ad.bridge.ResultCallback
import adsdk.AdSdkLauncher
import adsdk.BannerAdRequest
import adsdk.RewardAd
import com.galnorex.game.ren.xing_liao.MainActivity
import java.util.concurrent.atomic.AtomicBoolean

/** The app's Pangle reward-video flow. */
object MediationAds {

    /**
     * Loads and shows a reward video on [act]; [cb] gets (shown, rewarded, errorMsg) once: a load
     * failure as (false, false, "code=<c>, msg=<m>"), otherwise when the ad closes.
     */
    fun showRewardAd(act: MainActivity, codeId: String, rewardName: String, rewardAmount: Int, muted: Boolean, cb: ResultCallback) {
        // A fresh flag: CompletionCallback guards the Dart reply with the caller's own one.
        val finish = LoadFinishCallback(AtomicBoolean(false), cb)
        val request = BannerAdRequest().apply {
            this.codeId = codeId
            rewardLabel = rewardName
            rewardCount = rewardAmount
            this.muted = muted
        }
        AdSdkLauncher.instance.adManager().createAdNative(act).loadRewardVideoAd(request, object : AdSdkLauncher.AdNative.RewardListener {
            override fun onError(code: Int, msg: String?) = finish(false, false, "code=$code, msg=$msg")

            override fun onRewardVideoAdLoad(ad: RewardAd) {
                var shown = false
                var rewarded = false
                ad.setInteractionListener(object : RewardAd.InteractionListener {
                    override fun onAdShow() {
                        shown = true
                    }

                    override fun onRewardVerify(verified: Boolean, amount: Int, name: String?) {
                        if (verified) rewarded = true
                    }

                    override fun onAdClose() = finish(shown, rewarded, null)
                })
                try {
                    ad.show(act)
                } catch (e: Exception) {
                    finish(shown, false, e.message)
                }
            }
        })
    }
}
