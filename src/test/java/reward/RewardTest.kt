/*
 * Checks three reward classes against a TTRewardVideoActivity built directly. ArmorRewardTask's
 * event must carry the tag "armor_reward" and its error code as JSON. RewardErrorCallback must
 * write code, message, reward amount and reward name into activity.lastResult. ShowEventListener
 * must set activity.E only for a "show" of the ad the activity currently holds.
 */
package reward

import com.bytedance.sdk.openadsdk.core.component.reward.activity.TTRewardVideoActivity
import com.lorradex.da.b_2
import com.lorradex.fd.e
import com.lorradex.yl.cw
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RewardTest {
    @Test
    fun armorEventRewardResultsAndShowFlag() {
        val event: b_2 = ArmorRewardTask(3).b()
        assertEquals("armor_reward", event.tag)
        assertEquals("{\"errorCode\":3}", event.body)

        val activity = TTRewardVideoActivity()
        // 5 and "coins" reappear as the amount and name in the first result.
        val callback = RewardErrorCallback(activity, 7, 5, "coins")
        fun last() = activity.lastResult.let { listOf(it.getInt("code"), it.getString("msg"), it.getInt("rewardAmount"), it.getString("rewardName")) }
        // The given code and message pass through with the constructor's amount and name.
        callback.b(3, "timeout")
        assertEquals(listOf(3, "timeout", 5, "coins"), last())
        // The boolean selects 10111 "reward failed" for true and 10112 "server refuse" for false;
        // amount and name then come from the reward object instead of the constructor.
        callback.b(cw.ao(cw.Reward(9, "gems"), true))
        assertEquals(listOf(10111, "reward failed", 9, "gems"), last())
        callback.b(cw.ao(cw.Reward(9, "gems"), false))
        assertEquals(listOf(10112, "server refuse", 9, "gems"), last())

        val show = ShowEventListener(activity)
        show.b("show", null) // no ad yet: ignored
        activity.dk_2 = e("ad1")
        // A click on the current ad and a show of another id both leave the flag false.
        show.b("click", "ad1")
        show.b("show", "ad2")
        assertFalse(activity.E.get())
        // Only a show whose id matches the current ad's id sets the flag.
        show.b("show", "ad1")
        assertTrue(activity.E.get())
    }
}
