package adinit

import ad.bridge.AdSdkInitializer
import ad.bridge.ResultCallback
import adsdk.InitCallback
import android.util.Log

/**
 * Start callback of the Pangle SDK: success marks [AdSdkInitializer.initialized] so later inits
 * answer at once; both outcomes reach [onResult] as (ok, code, msg).
 */
class AdInitCallback(private val appId: String, private val onResult: ResultCallback) : InitCallback {
    override fun success() {
        Log.i("PangleAd", "init: 成功 appId=$appId")
        AdSdkInitializer.initialized.set(true)
        onResult(true, 0, null)
    }

    override fun fail(code: Int, msg: String?) {
        Log.e("PangleAd", "init: 失败 appId=$appId code=$code msg=$msg")
        onResult(false, code, msg)
    }
}
