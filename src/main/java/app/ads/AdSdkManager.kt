package app.ads

import android.util.Log

/**
 * Ad SDK helpers shared by the report code.
 */
object AdSdkManager {
    @JvmStatic
    fun logError(tag: String, msg: String) {
        Log.e(tag, msg)
    }
}
