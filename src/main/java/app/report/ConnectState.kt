package app.report

import org.json.JSONObject

/**
 * Connect state of one OAID channel: its config, its index among the channels and the plan of
 * the last connect attempt.
 */
class ConnectState(val config: ConnectConfig, val index: Int) {
    val currPlan = ConnectPlan()
}

/**
 * Outcome of the last connect attempt. code "01128" means an access code was obtained.
 */
class ConnectPlan {
    @Volatile
    var code: String = ""
    @Volatile
    var accessCode: String = ""
    var type: String = ""
    var channel: String = ""
    var retry: Int = 0
    var timestamp: Long = 0L

    /** The plan as the event report's "u_t" object. */
    fun buildReportData(): JSONObject = JSONObject()
        .put("code", code)
        .put("accessCode", accessCode)
        .put("type", type)
        .put("channel", channel)
        .put("retry", retry)
        .put("timestamp", timestamp)
}
