package app.config

/**
 * Remote-config state for event reports.
 */
object ConfigStatus {
    /** Time of the config callback in ms, -1 until it arrived. */
    @JvmField
    @Volatile
    var callbackTime: Long = -1
}
