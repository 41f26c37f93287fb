/*
 * Sends a feature's enabled flag and parameters to its renderer at once or, after scheduleUpdate
 * has set queued, stores them as tasks in pendingOps keyed by name. scheduleUpdate posts a load of
 * the whole feature to the renderer and attaches featureCallback.
 */
package app.oaid

import data.ControlBundle
import data.FeatureData
import java.io.Serializable
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap
import kotlin.concurrent.Volatile
import render.Renderer

/**
 * Forwards a feature's state to its renderer; while an update is queued,
 * changes are kept in [pendingOps] instead.
 */
abstract class FeatureController(val controlBundle: ControlBundle) {
    abstract val renderer: Renderer
    abstract val paramMap: LinkedHashMap<String, Any?>
    var instanceId: Long = -1
    @Volatile
    var queued: Boolean = false
    /**
     * Keyed by parameter name, or "enable" for the flag, so only the latest change for each key is
     * kept.
     */
    val pendingOps = ConcurrentHashMap<String, () -> Unit>()
    val featureCallback = AdEventRouter(this, 0)
    @JvmField
    var enabled = true

    fun setEnabled(enabled: Boolean) {
        // An unchanged flag is ignored, so nothing is queued or sent.
        if (enabled == this.enabled) return
        this.enabled = enabled
        if (queued) pendingOps["enable"] = DispatchTask(this, 0)
        else renderer.setFeatureEnabled(instanceId, this.enabled)
    }

    fun setParam(value: Any, key: String) {
        // Argument order is value first, then key.
        if (queued) pendingOps[key] = ActionTask(0, this, key, value)
        else renderer.setFeatureParam(instanceId, key, value)
    }

    fun setSerializableParam(key: String, value: Serializable) {
        if (queued) pendingOps[key] = ActionTask(1, this, key, value)
        else renderer.setFeatureSerializableParam(instanceId, key, value)
    }

    /**
     * queued is set before posting, so setter calls made from this point on are deferred into
     * pendingOps.
     */
    fun scheduleUpdate() {
        queued = true
        val target = renderer
        val featureData = FeatureData(controlBundle, paramMap, enabled, null, 0L)
        // replace any update that is still waiting
        target.handler?.removeMessages(999)
        target.postTask(999, ActionTask(5, target, featureCallback, featureData))
    }

}
