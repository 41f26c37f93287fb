/*
 * Starts the ad SDK in a fixed sequence and reports the result to onResult. It wraps an optional
 * local JSON config and records startup timestamps in an extras map. It then stores the assembled
 * AdConfig in AdSdkHolder, initializes PangleAdSdk and launches the SDK with an AdInitCallback.
 * Launch reads the config back from AdSdkHolder and throws when it is missing, so the holder must
 * be filled before that step. When initialized is already true, the call reports success at once
 * without touching the SDK.
 */
package ad.bridge

import adinit.AdInitCallback
import adsdk.AdConfig
import adsdk.AdSdkHolder
import adsdk.AdSdkLauncher
import adsdk.PangleAdSdk
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.adlib.app.AdAppInitializer
import com.adlib.core.AdPrivacyState
import com.adlib.core.AdTools
import com.adlib.live.LiveInitManager
import app.oaid.AdEventRouter
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 广告 SDK 初始化入口:构造配置(本地配置、启动打点)后启动 SDK,结果经 onResult 回调。
 */
object AdSdkInitializer {

    /**
     * Read at the start of init; while it is true, init answers onResult(true, 0, null) and
     * returns without starting anything.
     */
    @JvmField
    val initialized = AtomicBoolean(false)

    fun init(
        context: Context,
        appId: String,
        appName: String,
        debug: Boolean,
        localConfig: String,
        onResult: ResultCallback,
    ) {
        // 已初始化直接回调成功,不再重复 start
        if (initialized.get()) {
            android.util.Log.i("PangleAd", "init: 已初始化过,跳过(appId=$appId)")
            onResult(true, 0, null)
            return
        }
        android.util.Log.i("PangleAd", "init: 开始 appId=$appId appName=$appName debug=$debug localConfig.len=${localConfig.length}")
        // The !! throws a NullPointerException when the context has no application context, before
        // any SDK call is made.
        val app = context.applicationContext!!
        val startTs = SystemClock.elapsedRealtime()

        val privacy = RouteDatabase()

        // 本地配置包装为 AdEventRouter;解析失败只记日志,不影响初始化。
        val localSettings = if (localConfig.isNotEmpty()) {
            var s: AdEventRouter? = null
            try {
                val json = JSONObject(localConfig)
                val router = AdEventRouter(10)
                router.target = json
                s = router
                android.util.Log.i("PangleAd", "buildConfig: 本地配置已设置 ✅ len=${localConfig.length} cypher=${json.opt("cypher")} keys=${json.keys().asSequence().toList()}")
            } catch (e: Exception) {
                android.util.Log.e("PangleAd", "buildConfig: 本地配置解析失败 ❌ ${e.message}")
            }
            // s is still null when JSONObject rejected the text, so a malformed config behaves
            // like an empty one and initialization continues.
            s
        } else {
            android.util.Log.i("PangleAd", "buildConfig: 无本地配置(走线上拉取)")
            null
        }

        // 启动打点
        val extras = HashMap<String, Any?>().apply {
            // elapsedRealtime is monotonic, so this value and csj_c_i_ts below can be subtracted
            // to time AdAppInitializer.init even if the wall clock changes.
            put("csj_b_st_ts", startTs)
        }

        val config = AdConfig().apply {
            this.appId = appId
            this.appName = appName
            this.debug = debug
            this.privacy = privacy
            this.localSettings = localSettings
            this.extras = extras
        }

        AdAppInitializer.init(app)

        // Written after AdAppInitializer.init into the same map instance that was handed to the
        // config.
        extras["csj_c_i_ts"] = SystemClock.elapsedRealtime()

        AdSdkHolder.config = config

        val savedConfig = AdSdkHolder.config
        if (savedConfig != null) {
            // AdTools.prepare runs only when the stored config has debug set.
            if (savedConfig.debug) AdTools.prepare()
        }

        if (app == null) {
            throw IllegalArgumentException("Context is null, please check.")
        }
        if (savedConfig == null) {
            throw IllegalArgumentException("TTAdConfig is null, please check.")
        }
        PangleAdSdk.init(app)

        // 未处于允许状态时,把 extras 中的 live_init 交给 LiveInitManager
        if (!AdPrivacyState.isAllowed()) {
            val extras = savedConfig.extras
            if (extras != null) {
                val live = extras["live_init"]
                // Only a Map value is forwarded; a missing key or a value of another type is
                // ignored.
                if (live is kotlin.collections.Map<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    LiveInitManager.instance().setLiveInitExtra(live as kotlin.collections.Map<Any?, Any?>)
                }
            }
        }

        val callback = AdInitCallback(appId, onResult)
        val cfg = AdSdkHolder.config
        if (cfg != null) {
            // Reads the holder again instead of using config, so launch uses whatever AdSdkHolder
            // holds at this point. The outcome reaches onResult through callback, not as a return
            // value.
            AdSdkLauncher.instance.launch(PangleAdSdk.csj(), cfg, callback)
        } else {
            throw IllegalArgumentException("TTAdConfig is null, please exec TTAdSdk.init before TTAdSdk.start.")
        }
    }
}
