package app.oaid

import adsdk.LocalConfigProvider
import com.galnorex.game.ren.xing_liao.MainActivity
import com.zx.sdk.api.OpenIdListener
import oaid.OaidCallback
import openinstall.WakeUpListener
import org.json.JSONObject

/**
 * SDK callbacks routed by [kind]: 0 pending feature changes of a [FeatureController], 10 the Pangle
 * local config held in [target], 21 OpenInstall wake-ups for a [MainActivity], 23 a ZX openID for
 * an [OaidCallback]. The [owner]'s type follows the kind.
 */
class AdEventRouter(val owner: Any?, val kind: Int) : WakeUpListener, LocalConfigProvider, OpenIdListener {

    constructor(kind: Int) : this(null, kind)

    /** Kind 10: the parsed local config (a JSONObject). */
    @JvmField
    var target: Any? = null

    /** Kind 21: the wake-up parameters reach Dart as onWakeUp on the openinstall channel. */
    override fun onWakeUp(data: Map<String, String>) {
        val activity = owner as MainActivity
        activity.runOnUiThread { activity.openInstallMethodChannel?.invokeMethod("onWakeUp", data) }
    }

    /** Kind 10. */
    override fun getLocalConfig(): JSONObject? = target as JSONObject?

    /** Kind 23: a missing id is reported as an empty string. */
    override fun onOpenId(openId: String?) {
        (owner as OaidCallback).invoke(openId ?: "")
    }

    /**
     * Kind 0: once the renderer has loaded the update stamped [stamp], the changes queued meanwhile
     * are applied and cleared, then the controller sends changes straight to the renderer again.
     */
    fun dispatchPending(stamp: Long) {
        val controller = owner as FeatureController
        val ops = controller.pendingOps
        for (key in ops.keys) ops.remove(key)?.invoke()
        controller.queued = false
    }
}
