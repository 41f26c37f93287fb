/*
 * Initializes MediationAds with a PrivacyConfig built from the app's debuggable flag and the
 * user's consent. After one success, later calls return true at once.
 */
package ad.bridge

import adsdk.AdComponent
import android.app.Activity
import android.content.pm.ApplicationInfo
import mediation.MediationAds
import privacy.PrivacyConfig
import starter.InitHandler

/**
 * 广告聚合 SDK 的一次性初始化:按调试标志与用户同意状态构造配置后启动。
 */
object PrivacyGate : InitHandler, AdComponent {

    @Volatile private var ready = false

    /** 只初始化一次;失败时下次调用重试。 */
    @Synchronized
    fun initOnce(activity: Activity, agreed: Boolean): Boolean {
        if (ready) return true
        return try {
            // (applicationInfo.flags & FLAG_DEBUGGABLE) != 0 视为调试包。
            val isDebug = (activity.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
            val config = PrivacyConfig().apply {
                debuggable = isDebug
                this.agreed = agreed
            }
            MediationAds.init(activity, config, activity)
            // ready is set only after init returns, so a thrown error leaves it false and the next
            // call tries again.
            ready = true
            true
        } catch (t: Throwable) {
            false
        }
    }
}
