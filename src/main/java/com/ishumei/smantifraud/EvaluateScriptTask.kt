package com.ishumei.smantifraud

import ad.bridge.PluginState
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

/** Posted by the web channel: kind 2 runs [code] in the top web screen, if one is open. */
class EvaluateScriptTask(@JvmField val code: String, @JvmField val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            2 -> (PluginState.activityRef?.get() as? NativeWebViewActivity)?.evaluateScript(code)
        }
    }
}
