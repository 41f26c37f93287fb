/*
 * Tests OneLoginPlugin over the "onelogin" channel. init copies appId and timeout into the object
 * returned by OneLoginHelper.with(), and the other calls give fixed replies, with logout left
 * unimplemented. The second test covers the plugin's single pending reply. A newer requestToken,
 * the auth page's back button, or that page finishing each answer the pending reply with the
 * cancelled map. Destroying the engine clears the pending reply and removes the
 * ActivityLifecycleWatcher from the application.
 */
package onelogin

import android.app.Activity
import com.galnorex.game.ren.xing_liao.AppHarness
import com.geetest.onelogin.OneLoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class OneLoginPluginTest {
    /**
     * The answer every cancelled or dropped request is expected to get.
     */
    private val cancelled = mapOf("status" to 500, "cancelled" to true)
    private lateinit var h: AppHarness

    @Before
    fun setUp() {
        AppHarness.reset()
        h = AppHarness()
    }

    @Test
    fun channelSetsUpTheSdkAndAnswersWithItsResult() {
        val sdk = OneLoginHelper.with()
        assertEquals("success null", h.call("onelogin", "init", mapOf("appId" to "a1", "timeout" to 5000)).text)
        assertEquals("a1" to 5000, sdk.appId to sdk.requestTimeout)
        // An init without arguments resets the values to "" and 8000 rather than keeping the
        // earlier ones.
        h.call("onelogin", "init", emptyMap<String, Any>())
        assertEquals("" to 8000, sdk.appId to sdk.requestTimeout)
        assertEquals(false, h.call("onelogin", "isPreGetTokenValidate").value)
        assertEquals("success null", h.call("onelogin", "renewPreGetToken").text)
        // Here the token request fails with status 500 and errorCode "-1", with cancelled false
        // and empty strings for the other fields.
        val token = h.call("onelogin", "requestToken", mapOf("agreementUrl" to "https://127.0.0.1/a", "privacyUrl" to "https://127.0.0.1/p"))
        assertEquals(mapOf("status" to 500, "token" to "", "processId" to "", "authcode" to "", "operator" to "",
            "errorCode" to "-1", "cancelled" to false), token.value)
        assertEquals("success null", h.call("onelogin", "dismissAuthPage").text)
        assertEquals("notImplemented", h.call("onelogin", "logout").text)
    }

    @Test
    fun pendingRequestIsCancelledOrDropped() {
        // The plugin is taken from the engine's registry so the test can plant a pending reply
        // directly.
        val plugin = h.activity.flutterEngine.plugins.get(OneLoginPlugin::class.java) as OneLoginPlugin
        // The SDK still holds a request while its auth page is up
        val first = AppHarness.Reply().also { plugin.pendingResult = it }
        // A new request first answers the one still pending with the cancelled map.
        h.call("onelogin", "requestToken", emptyMap<String, Any>())
        assertEquals(cancelled, first.value)

        val back = AppHarness.Reply().also { plugin.pendingResult = it }
        AuthListener(plugin).onBackButtonClick()
        h.idle()
        assertEquals(cancelled, back.value)

        val page = Robolectric.buildActivity(Activity::class.java).setup()
        // Once the auth page is registered, finishing and destroying it answers the pending reply.
        AuthListener(plugin).onAuthActivityCreate(page.get())
        val left = AppHarness.Reply().also { plugin.pendingResult = it }
        page.get().finish()
        page.pause().stop().destroy()
        h.idle()
        assertEquals(cancelled, left.value)

        // The field holds the application's callback list, and the same list object is checked
        // again after the engine is destroyed.
        val callbacks = ReflectionHelpers.getField<List<Any>>(h.app, "mActivityLifecycleCallbacks")
        assertTrue(callbacks.any { it is ActivityLifecycleWatcher })
        plugin.pendingResult = AppHarness.Reply()
        h.activity.flutterEngine.destroy()
        assertNull(plugin.pendingResult)
        assertFalse(callbacks.any { it is ActivityLifecycleWatcher })
    }
}
