package appcontext

import android.content.Context

/**
 * The application context for code that has none at hand.
 */
object AppContextHolder {
    /** Set at plugin start (BeautyPlugin), before any reader runs. */
    @JvmField
    @Volatile
    var context: Context? = null

    @JvmStatic
    fun application(): Context = context!!
}
