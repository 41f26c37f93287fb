package app.report

/**
 * OAID connect channels: their configs and states.
 */
object OaidProvider {
    /** Configs of channels "1", "2" and "3", in that order. */
    @Volatile
    var configs: Triple<ConnectConfig, ConnectConfig, ConnectConfig> = Triple(ConnectConfig(), ConnectConfig(), ConnectConfig())

    /** One state per channel, built once from [configs]. */
    val states: Map<String, ConnectState> by lazy { FloatWindowController.instance() }

    /** Plan of channel "2", the channel an access-code response fills (TypedHolder kind 0). */
    fun currentPlan(): ConnectPlan = states.getValue("2").currPlan
}
