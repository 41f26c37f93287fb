package app.session

/**
 * The current report session. The first event report creates the id when it is blank.
 */
object SessionInfo {
    @JvmField
    @Volatile
    var sessionId: String = ""

    /** Number of this session since install; set by the session counter. */
    @JvmField
    @Volatile
    var sessionNum: Int = 0
}
