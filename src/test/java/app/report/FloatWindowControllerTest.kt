/*
 * Checks that FloatWindowController.instance() maps keys "1" to "3" onto states for the three
 * configs OaidProvider currently holds, at indexes 0 to 2. The second round proves the states
 * follow newly set configs, and the saved configs are put back at the end.
 */
package app.report

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

class FloatWindowControllerTest {
    @Test
    fun connectStatesFollowTheCurrentConfigs() {
        val saved = OaidProvider.configs
        for (round in 0..1) {
            val configs = Triple(ConnectConfig(), ConnectConfig(), ConnectConfig())
            OaidProvider.configs = configs
            val states = FloatWindowController.instance()
            assertEquals(listOf("1", "2", "3"), states.keys.toList())
            assertEquals(listOf(configs.first, configs.second, configs.third), states.values.map { it.config })
            assertEquals(listOf(0, 1, 2), states.values.map { it.index })
        }
        OaidProvider.configs = saved
    }
}
