package app.report

import kotlin.jvm.internal.Lambda

/**
 * Builds the connect states for the channels "1", "2" and "3" from the current configs.
 */
class FloatWindowController(arity: Int) : Lambda<Map<String, ConnectState>>(arity), () -> Map<String, ConnectState> {

    /**
     * Configs are read on every call. Channels "1", "2" and "3" take indices 0, 1 and 2.
     */
    override fun invoke(): Map<String, ConnectState> {
        val configs = OaidProvider.configs
        return mapOf(
            "1" to ConnectState(configs.first, 0),
            "2" to ConnectState(configs.second, 1),
            "3" to ConnectState(configs.third, 2)
        )
    }

    /**
     * Arity 0 matches the no-argument invoke.
     */
    companion object {
        @JvmField
        val instance = FloatWindowController(0)
    }
}
