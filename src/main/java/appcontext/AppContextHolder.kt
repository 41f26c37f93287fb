package appcontext

import android.content.Context

/**
 * The application context for code that has none at hand.
 */
object AppContextHolder {
    /**
     * Set at app or plugin start; when unset, the running process's Application is looked up.
     */
    @JvmField
    @Volatile
    var context: Context? = null

    @JvmStatic
    fun application(): Context {
        context?.let { return it }
        // android.app.ActivityThread.currentApplication() is the process's Application.
        val app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context?
            ?: throw IllegalStateException("no application context yet")
        context = app
        return app
    }
}
