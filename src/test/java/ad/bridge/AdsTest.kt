/*
 * Exercises the ad channels, the SDK init channels, the OAID channel and the one-shot answer
 * callbacks through the app harness, which sends each call on a named channel and keeps the answer
 * as a code, a text or a value. Static switches decide whether a call fails:
 * AdSdkLauncher.errorCode and errorMsg, MediationAds.initError and the
 * AdSdkInitializer.initialized flag. setUp resets the harness and the init flag before each test,
 * and the After method puts the error switches back. The last test builds the callbacks directly
 * and fires each one twice, to show that only the first answer reaches the result.
 */
package ad.bridge

import adsdk.AdSdkHolder
import adsdk.AdSdkLauncher
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.connection.DeferredTask
import app.oaid.AdEventRouter
import com.galnorex.game.ren.xing_liao.AppHarness
import io.flutter.plugin.common.MethodChannel
import oaid.OaidCallback
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.atomic.AtomicBoolean

@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Rebuilt in every setUp after AppHarness.reset(), so no test sees channel state left by
     * another.
     */
    private lateinit var h: AppHarness

    @Before
    fun setUp() {
        AppHarness.reset()
        // The init flag is shared static state; if an earlier test left it set, init would answer
        // true at once and the failure case below would never reach the SDK.
        AdSdkInitializer.initialized.set(false)
        h = AppHarness()
    }

    /**
     * Runs after every test and clears both error switches, so a test that stops halfway still
     * leaves the SDK succeeding for the next test.
     */
    @After
    fun sdkWorks() {
        AdSdkLauncher.errorCode = 0
        mediation.MediationAds.initError = null
    }

    @Test
    fun pangleInitStartsTheSdkOnce() {
        // An empty map has no appId, so the call is rejected with INVALID_ARGS before the SDK is
        // touched.
        assertEquals("INVALID_ARGS", h.call("pangle_ad", "init", mapOf<String, Any>()).code)
        AdSdkLauncher.errorCode = 40000
        AdSdkLauncher.errorMsg = "boom"
        // With errorCode 40000 and errorMsg "boom", the error message carries both values in the
        // form "code=40000, msg=boom" under the PANGLE_INIT_FAILED code.
        assertEquals("error PANGLE_INIT_FAILED code=40000, msg=boom", h.call("pangle_ad", "init", mapOf("appId" to "5001")).text)
        AdSdkLauncher.errorCode = 0
        // A malformed local config is only logged.
        assertEquals(true, h.call("pangle_ad", "init", mapOf("appId" to "5001", "localConfig" to "{bad")).value)
        // The unparsable "{bad" leaves no local settings behind, yet init still answered true.
        assertNull(AdSdkHolder.config.localSettings)
        // The previous init succeeded and set the flag, so it is cleared here to make the next
        // call really start the SDK and parse its config.
        AdSdkInitializer.initialized.set(false)
        val args = mapOf("appId" to "5001", "appName" to "demo", "debug" to true, "localConfig" to "{\"cypher\":1}")
        assertEquals(true, h.call("pangle_ad", "init", args).value)
        // The JSON text {"cypher":1} is parsed and stored, so the value 1 can be read back by key.
        assertEquals(1, AdSdkHolder.config.localSettings.localConfig.getInt("cypher"))
        // Already initialised: answered at once, the (now failing) SDK is not started again.
        AdSdkLauncher.errorCode = 40000
        assertEquals(true, h.call("pangle_ad", "init", args).value)
    }

    @Test
    fun splashCoversTheActivityUntilItEnds() {
        assertEquals("INVALID_ARGS", h.call("pangle_ad", "showSplashAd", mapOf<String, Any>()).code)
        val content = h.activity.findViewById<ViewGroup>(android.R.id.content)!!
        // With waitMs 0 the reply is read before the splash ends, so it stays "(no answer)" until
        // the main looper has moved through the 3000 ms timeout.
        val timedOut = h.call("pangle_ad", "showSplashAd", mapOf("codeId" to "887000", "timeoutMs" to 3000), waitMs = 0)
        // The splash is the newest child of the activity's content view: a TextView reading "AD"
        // at full height.
        val splash = content.getChildAt(content.childCount - 1) as TextView
        assertEquals("AD" to ViewGroup.LayoutParams.MATCH_PARENT, splash.text.toString() to splash.layoutParams.height)
        assertEquals("(no answer)", timedOut.text)
        // Moving the main looper forward by exactly timeoutMs ends the splash: the reply becomes
        // true and the view is detached.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals("success true", timedOut.text)
        assertNull(splash.parent)
        // Skipped by a tap before its time is up.
        val skipped = h.call("pangle_ad", "showSplashAd", mapOf("codeId" to "887000"), waitMs = 0)
        // A click on the newest child ends its splash early; idle then runs the work that this
        // posts.
        content.getChildAt(content.childCount - 1).performClick()
        h.idle()
        assertEquals("success true", skipped.text)
        // Two at once: each takes its own view away when it ends.
        val views = listOf(3000, 5000).map {
            h.call("pangle_ad", "showSplashAd", mapOf("codeId" to "887000", "timeoutMs" to it), waitMs = 0)
            content.getChildAt(content.childCount - 1)
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000))
        assertEquals(listOf(null, content), views.map { it.parent })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNull(views[1].parent)
        // Even with an SDK error code set, the splash call still answers success true.
        AdSdkLauncher.errorCode = 20001
        assertEquals("success true", h.call("pangle_ad", "showSplashAd", mapOf("codeId" to "887000")).text)
    }

    @Test
    fun rewardAdAnswersWhenThePlaceholderCloses() {
        assertEquals("INVALID_ARGS", h.call("pangle_ad", "showRewardAd", mapOf<String, Any>()).code)
        val args = mapOf("codeId" to "945000", "rewardName" to "coin", "rewardAmount" to 5)
        // A successful reward ad answers a map with shown and rewarded true and a null errorMsg.
        assertEquals(mapOf("shown" to true, "rewarded" to true, "errorMsg" to null), h.call("pangle_ad", "showRewardAd", args).value)
        AdSdkLauncher.errorCode = 20001
        AdSdkLauncher.errorMsg = "no fill"
        // On failure both flags are false and errorMsg joins the code and message, e.g.
        // "code=20001, msg=no fill".
        assertEquals(mapOf("shown" to false, "rewarded" to false, "errorMsg" to "code=20001, msg=no fill"),
            h.call("pangle_ad", "showRewardAd", args).value)
    }

    @Test
    fun bannerViewHoldsTheRenderedAdUntilDisposed() {
        // Fails with a null error if no factory is registered under this view type.
        val factory = h.activity.flutterEngine.platformViewsController.registry.getFactory("app.xingliao/pangle_banner")!!
        val banner = factory.create(h.activity, 1, mapOf("codeId" to "946000", "widthPx" to 600, "heightPx" to 150))
        h.idle()
        val container = banner.view as FrameLayout
        val ad = container.getChildAt(0) as TextView
        // The rendered ad is placed in the container at the requested pixel size, 600 by 150.
        assertEquals(listOf("AD", 600, 150), listOf(ad.text.toString(), ad.layoutParams.width, ad.layoutParams.height))
        // Disposing the platform view empties its container.
        banner.dispose()
        assertEquals(0, container.childCount)
        // A blank codeId leaves the container empty even after the looper has run.
        val empty = factory.create(h.activity, 2, mapOf("codeId" to ""))
        h.idle()
        assertEquals(0, (empty.view as ViewGroup).childCount)
    }

    @Test
    fun juliangInitIsRetriedAfterAThrow() {
        // Sets PrivacyGate's private ready field to false through reflection before the juliang
        // init calls.
        PrivacyGate::class.java.getDeclaredField("ready").apply { isAccessible = true }.setBoolean(PrivacyGate, false)
        mediation.MediationAds.initError = IllegalStateException("sdk")
        // A throwing init answers false and leaves init open to a retry. After the retry succeeds,
        // a later throw no longer matters and the answer stays true.
        assertEquals(false, h.call("juliang", "init", mapOf("enableOaid" to true)).value)
        mediation.MediationAds.initError = null
        assertEquals(true, h.call("juliang", "init", mapOf("enableOaid" to true)).value)
        mediation.MediationAds.initError = IllegalStateException("sdk")
        assertEquals(true, h.call("juliang", "init", mapOf("enableOaid" to true)).value)
    }

    @Test
    fun getOaidAnswersTheZxIdOfThisPackage() {
        // This package has no ZX app id.
        assertEquals("success \"\"", h.call("device", "getOaid").text)
    }

    /** Records every answer, to see that a second callback is dropped. */
    private class Answers : MethodChannel.Result {
        /**
         * Every answer is kept in the order it came; an error is stored as "code message" and
         * notImplemented as its name.
         */
        val got = ArrayList<Any?>()
        override fun success(result: Any?) { got += result }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { got += "$errorCode $errorMessage" }
        override fun notImplemented() { got += "notImplemented" }
    }

    @Test
    fun eachDartCallIsAnsweredOnce() {
        val act = h.activity
        val init = Answers()
        // The failure answered first wins and is reported in the init form, "PANGLE_INIT_FAILED
        // code=3, msg=x"; the later success is dropped.
        CompletionCallback(AtomicBoolean(), act, init, 0).apply { invoke(false, 3, "x"); invoke(true, 0, null) }
        val reward = Answers()
        // The callback built with 1 answers in the reward-map form; the late failure after it is
        // dropped.
        CompletionCallback(AtomicBoolean(), act, reward, 1).apply { invoke(true, true, null); invoke(false, false, "late") }
        val splash = Answers()
        // Invoking the load-finish action twice yields a single true.
        LoadFinishAction(AtomicBoolean(), DeferredTask(2, AtomicBoolean(), act, splash)).apply { invoke(); invoke() }
        val oaid = Answers()
        val cb = OaidCallback(4, AtomicBoolean(), act, oaid)
        // An open id of null is answered as an empty string, and the later call on the same
        // callback is ignored.
        AdEventRouter(cb, 23).onOpenId(null)
        cb("late")
        // Runs any answers posted to the main looper before the results are checked.
        h.idle()
        assertEquals(listOf("PANGLE_INIT_FAILED code=3, msg=x"), init.got)
        assertEquals(listOf(mapOf("shown" to true, "rewarded" to true, "errorMsg" to null)), reward.got)
        assertEquals(listOf(true), splash.got)
        assertEquals(listOf(""), oaid.got)
    }
}
