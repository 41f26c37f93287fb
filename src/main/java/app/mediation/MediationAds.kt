package app.mediation

/**
 * Mediation SDK state read by the event reporter.
 */
object MediationAds {
    @JvmField
    val logConfig = LogConfig()

    /** SDK init time in ms, -1 until init. */
    @JvmField
    @Volatile
    var initTime: Long = -1

    class LogConfig {
        /** Debug logging of the reporter. */
        @JvmField
        @Volatile
        var debug: Boolean = false
    }
}
