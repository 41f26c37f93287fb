/*
 * Sets up the ZXManager SDK at most once, using the appId mapped to the app's package, then asks
 * it for an openID on every call. The callback gets an empty string when no appId matches the
 * package or the SDK throws.
 */
package ad.bridge

import android.content.Context
import com.zx.sdk.api.ZXApi
import com.zx.sdk.api.ZXManager
import app.oaid.AdEventRouter
import oaid.OaidCallback

/**
 * 通过 ZX SDK 获取 openID;未配置 appId 或调用失败时回调空串。
 */
object ZxOpenIdProvider {

    // 按包名区分的 ZX appId
    private val appIds = mapOf(
        "com.renxing.jimo" to "ZX_APP_ID_PLACEHOLDER_1",
        "com.renxing.jimoo" to "ZX_APP_ID_PLACEHOLDER_2",
    )

    @Volatile private var initStarted = false
    private var api: ZXApi? = null

    fun fetchOpenId(context: Context, callback: OaidCallback) {
        synchronized(this) {
            if (!initStarted) {
                // Set before trying, so a failed or skipped setup is not retried and later calls
                // keep answering with an empty string.
                initStarted = true
                val app = context.applicationContext!!
                val appId = appIds[app.packageName]
                if (!appId.isNullOrEmpty()) {
                    try {
                        api = ZXManager.newSDK(appId)
                        api?.init(app)
                        api?.allowPermissionDialog(false)
                    } catch (_: Throwable) {
                        api = null
                    }
                }
            }
        }
        val sdk = api
        if (sdk == null) {
            callback.invoke("")
            return
        }
        try {
            // An exception thrown directly by this call also results in an empty string.
            sdk.getOpenID(AdEventRouter(callback, 23), context.applicationContext)
        } catch (_: Throwable) {
            callback.invoke("")
        }
    }
}
