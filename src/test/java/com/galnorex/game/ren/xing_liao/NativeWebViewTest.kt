/*
 * Robolectric tests that drive the native web screen through the harness's "native_webview"
 * channel and then inspect the NativeWebViewActivity that results through its views and the
 * WebView shadow. Each test builds a new AppHarness in setUp and opens the screen with an "open"
 * call. Toolbar buttons are reached by child index under the title view's parent. Page events are
 * produced by calling the WebView's registered clients, its download listener and its "xys"
 * JavaScript interface directly, with the harness's idle() called before results that come back
 * later are checked.
 */
package com.galnorex.game.ren.xing_liao

import ad.bridge.JsBridge
import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Insets
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.CookieManager
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.app.AlertDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import mediation.MediationAds
import org.json.JSONObject
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowToast
import web.ProgressWebView

@RunWith(RobolectricTestRunner::class)
class NativeWebViewTest {
    /**
     * Loopback page address; the same string is later compared against the loaded URL, the Referer
     * header, the copied link and the stored cookie.
     */
    private val url = "https://127.0.0.1/page"
    /**
     * Assigned again in setUp, so each test works with its own harness.
     */
    private lateinit var h: AppHarness

    @Before
    fun setUp() {
        // The reset runs before the new AppHarness is built; StartTest and OneLoginPluginTest keep
        // the same order.
        AppHarness.reset()
        h = AppHarness()
    }

    /**
     * Sends "url" first and the extra pairs after it, so a later pair with the same key wins in
     * mapOf. The reply must read "success true", and the screen is taken to be the most recently
     * recorded harness activity.
     */
    private fun open(vararg args: Pair<String, Any>): NativeWebViewActivity {
        assertEquals("success true", h.call("native_webview", "open", mapOf("url" to url, *args)).text)
        return h.activities.last().get() as NativeWebViewActivity
    }

    /**
     * Tests index this bar's children: 0 is back, 3 is refresh and 4 opens the menu, each as their
     * clicks show. root() is the bar's parent, which receives window insets.
     */
    private fun bar(a: NativeWebViewActivity) = a.titleView!!.parent as ViewGroup
    private fun root(a: NativeWebViewActivity) = bar(a).parent as ViewGroup
    private fun toast() = ShadowToast.getTextOfLatestToast()
    /**
     * Reads the first clip item; the !! throws if nothing was copied.
     */
    private fun clip(a: Activity) = (a.getSystemService("clipboard") as ClipboardManager).primaryClip!!.getItemAt(0).text
    /**
     * Each call takes the next started intent off the application shadow's queue, so one call
     * pairs with one start.
     */
    private fun started() = shadowOf(h.app).nextStartedActivity

    /**
     * Sends a 60 px status-bar inset to the root and returns the padding the screen applied: 60 in
     * normal mode and 0 in fullscreen.
     */
    private fun insetTop(a: NativeWebViewActivity): Int {
        root(a).dispatchApplyWindowInsets(WindowInsets.Builder().setInsets(WindowInsets.Type.statusBars(), Insets.of(0, 60, 0, 0)).build())
        return root(a).paddingTop
    }

    @Test
    fun openShowsTheScreenOrItsFullscreenForm() {
        // Without a url, open answers with the INVALID_ARGS error code.
        assertEquals("INVALID_ARGS", h.call("native_webview", "open", emptyMap<String, Any>()).code)
        val a = open("title" to "Help", "showMore" to true)
        assertEquals(url, shadowOf(a.webView).lastLoadedUrl)
        assertEquals("Help", a.titleView!!.text.toString())
        // With showMore true, all five bar children are visible.
        assertEquals(List(5) { View.VISIBLE }, (0 until 5).map { bar(a).getChildAt(it).visibility })
        // Progress 50 counts as mid-load, so the bar is shown in normal mode.
        shadowOf(a.webView).webChromeClient.onProgressChanged(a.webView, 50)
        assertEquals(View.VISIBLE, a.progressBar.visibility)
        assertEquals(60, insetTop(a))

        // In fullscreen mode the bar is hidden, the progress bar stays GONE even mid-load, and no
        // top padding is applied.
        val full = open("mode" to "fullscreen")
        shadowOf(full.webView).webChromeClient.onProgressChanged(full.webView, 50)
        assertEquals(View.GONE, bar(full).visibility)
        assertEquals(View.GONE, full.progressBar.visibility)
        assertEquals(0, insetTop(full))
    }

    @Test
    fun dartRunsScriptsShowsTheMaskAndCloses() {
        val a = open()
        // Both calls answer true, but the empty source is never evaluated: the last evaluated
        // script is still the first one.
        assertEquals(true, h.call("native_webview", "evalJs", mapOf("source" to "document.title='x'")).value)
        assertEquals(true, h.call("native_webview", "evalJs", mapOf("source" to "")).value)
        assertEquals("document.title='x'", shadowOf(a.webView).lastEvaluatedJavascript)
        // The overlay spans the full height while it is shown and goes back to GONE when visible
        // is false.
        h.call("native_webview", "setLoading", mapOf("visible" to true))
        assertEquals(View.VISIBLE, a.loadingOverlay!!.visibility)
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, a.loadingOverlay!!.layoutParams.height)
        h.call("native_webview", "setLoading", mapOf("visible" to false))
        assertEquals(View.GONE, a.loadingOverlay!!.visibility)
        assertEquals(true, h.call("native_webview", "close").value)
        assertTrue(a.isFinishing)
    }

    @Test
    fun pageCallsTheBridge() {
        val a = open()
        // The bridge is registered on the WebView under the name "xys".
        val xys = shadowOf(a.webView).getJavascriptInterface("xys") as JsBridge
        xys.copyString("abc"); h.idle()
        assertEquals("abc" to "复制成功", clip(a) to toast())
        // The app info comes back as a JSON string quoted for JavaScript. The "window.setAppInfo
        // &&" guard skips the call when the page defines no such function. versionCode is expected
        // as the string "1", and the channel falls back to "" when there is none.
        xys.getAppInfo(); h.idle()
        val info = JSONObject().put("versionName", "1.0").put("versionCode", "1").put("packageName", h.app.packageName)
            .put("channelName", MediationAds.getChannel(h.app) ?: "")
        assertEquals("window.setAppInfo && window.setAppInfo(" + JSONObject.quote(info.toString()) + ");",
            shadowOf(a.webView).lastEvaluatedJavascript)
        // The message is echoed into window.appLog as a quoted JS string.
        xys.appLog("hi"); h.idle()
        assertEquals("window.appLog && window.appLog(\"hi\");", shadowOf(a.webView).lastEvaluatedJavascript)
        // An empty payment argument ends in the expected toast.
        xys.alipay(""); h.idle()
        assertEquals("请安装支付宝最新版!", toast())
        // Both calls reach Dart as "xysCall" messages on app.xingliao/native_webview. routerJump
        // wraps its argument in a JSON array with its slashes escaped as "\/", while call passes
        // its args string through unchanged.
        xys.routerJump("/room/1"); xys.call("sensors", "[1,2]"); h.idle()
        assertEquals(listOf(mapOf("name" to "routerJump", "args" to "[\"\\/room\\/1\"]"), mapOf("name" to "sensors", "args" to "[1,2]")),
            h.messenger.sent.filter { it.method == "xysCall" && it.channel == "app.xingliao/native_webview" }.map { it.arguments })
        assertTrue(xys.getAppConfig().contains("\"appPackage\":\"com.galnorex.game.ren.xing_liao\""))
        assertTrue(xys.webGetStatusBarHeight() > 0)
    }

    @Test
    fun toolbarGoesBackRefreshesAndOpensTheMenu() {
        val a = open()
        // When the page can go back, the back button calls goBack once and the screen stays open.
        shadowOf(a.webView).setCanGoBack(true)
        bar(a).getChildAt(0).performClick()
        assertEquals(1 to false, shadowOf(a.webView).goBackInvocations to a.isFinishing)
        // The error view is forced visible so the check can show that refresh hides it and reloads
        // once.
        a.errorView!!.visibility = View.VISIBLE
        bar(a).getChildAt(3).performClick()
        assertEquals(View.GONE to 1, a.errorView!!.visibility to shadowOf(a.webView).reloadInvocations)

        // The menu items have ids 1 to 3. Id 1 starts ACTION_VIEW on the page URL, id 2 copies the
        // URL with a toast, and id 3 clears the cache, reloads and drops the cookies.
        bar(a).getChildAt(4).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        val click = shadowOf(menu).onMenuItemClickListener
        assertEquals(listOf("从浏览器打开", "复制链接", "清除数据"), (0 until 3).map { menu.menu.getItem(it).title.toString() })
        click.onMenuItemClick(menu.menu.findItem(1))
        assertEquals(Intent.ACTION_VIEW to Uri.parse(url), started().let { it.action to it.data })
        click.onMenuItemClick(menu.menu.findItem(2))
        assertEquals(url to "链接已复制", clip(a) to toast())
        // A cookie is set first so that clearing can be seen as a null cookie afterwards.
        CookieManager.getInstance().setCookie(url, "sid=1")
        click.onMenuItemClick(menu.menu.findItem(3))
        // The reload count is 2 because the refresh click earlier counted 1.
        assertEquals(true to 2, shadowOf(a.webView).wasClearCacheCalled() to shadowOf(a.webView).reloadInvocations)
        assertNull(CookieManager.getInstance().getCookie(url))

        // With no history, the same back button finishes the screen.
        shadowOf(a.webView).setCanGoBack(false)
        bar(a).getChildAt(0).performClick()
        assertTrue(a.isFinishing)
    }

    /**
     * A minimal main-frame GET request; only the URL and the main-frame flag vary between calls.
     */
    private fun request(to: String, mainFrame: Boolean = true) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(to)
        override fun isForMainFrame() = mainFrame
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** Robolectric has no WebView provider; this parses a chooser's answer as the platform's does. */
    @Implements(WebChromeClient.FileChooserParams::class)
    class ChooserResultShadow {
        /**
         * RESULT_OK with a data URI gives a one-element array, while any other code or a missing
         * URI gives null; the cancelled round of the chooser loop relies on this.
         */
        companion object {
            @JvmStatic @Implementation
            fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
                data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) }
        }
    }

    /**
     * The shadow applies to this test only.
     */
    @Test
    @Config(shadows = [ChooserResultShadow::class])
    fun pageEventsReachTheScreen() {
        val a = open()
        val web = shadowOf(a.webView)
        // An error on a subframe request, here with a null error, leaves the error view hidden.
        web.webViewClient.onReceivedError(a.webView, request("$url/x", false), null)
        assertEquals(View.GONE, a.errorView!!.visibility)
        web.webViewClient.onReceivedError(a.webView, request(url), object : WebResourceError() {
            override fun getErrorCode() = -6
            override fun getDescription() = "net::ERR_FAILED"
        })
        assertEquals("net::ERR_FAILED ($url)", a.errorTextView!!.text.toString())
        ((a.errorView as ViewGroup).getChildAt(1)).performClick()
        // The error view's second child retries: the view hides and the page reloads once.
        assertEquals(View.GONE to 1, a.errorView!!.visibility to web.reloadInvocations)

        // A non-http scheme is taken over (the call returns true) and started as an intent
        // carrying that URI.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(a.webView, request("weixin://dl/x")))
        assertEquals("weixin://dl/x", started().dataString)
        // This https payment page is also taken over, but instead of starting an activity it is
        // loaded with a Referer header set to the current page.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(a.webView, request("https://wx.tenpay.com/pay")))
        assertEquals(mapOf("Referer" to url), web.lastAdditionalHttpHeaders)

        // A download starts an activity whose data is the file URL.
        web.downloadListener.onDownloadStart("$url/f.apk", "", "", "", 1)
        assertEquals("$url/f.apk", started().dataString)
        // checkActivities(true) makes Robolectric throw when no activity resolves an intent, so
        // the second download shows the failure toast instead; the flag is turned off again
        // afterwards.
        shadowOf(h.app).checkActivities(true)
        web.downloadListener.onDownloadStart("$url/f.apk", "", "", "", 1)
        assertEquals("\u65e0\u6cd5\u6253\u5f00\u8be5\u6587\u4ef6", toast())
        shadowOf(h.app).checkActivities(false)

        val chosen = ArrayList<Array<Uri>?>()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // The first round returns RESULT_OK and the second RESULT_CANCELED, both with the same
        // data intent. Each call must return true and start a chooser for result with request code
        // 8193.
        for (ok in listOf(true, false)) {
            assertTrue(web.webChromeClient.onShowFileChooser(a.webView, ValueCallback { chosen += it }, params))
            val asked = shadowOf(a).nextStartedActivityForResult
            assertEquals(8193, asked.requestCode)
            shadowOf(a).receiveResult(asked.intent, if (ok) Activity.RESULT_OK else Activity.RESULT_CANCELED,
                Intent().setData(Uri.parse("content://media/1")))
        }
        // The OK round delivers the URI; the cancelled round delivers null even though data was
        // present.
        assertEquals(listOf("content://media/1"), chosen[0]!!.map { it.toString() })
        assertNull(chosen[1])

        val answers = ArrayList<Any>()
        val ask = object : PermissionRequest() {
            override fun getOrigin() = Uri.parse(url)
            override fun getResources() = arrayOf(RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<String>) { answers.add(resources.toList()) }
            override fun deny() { answers.add("deny") }
        }
        // Before CAMERA is granted the request is denied. After granting only CAMERA, only video
        // capture is granted and the audio resource is left out.
        web.webChromeClient.onPermissionRequest(ask)
        shadowOf(h.app).grantPermissions(Manifest.permission.CAMERA)
        web.webChromeClient.onPermissionRequest(ask)
        assertEquals(listOf("deny", listOf(PermissionRequest.RESOURCE_VIDEO_CAPTURE)), answers)
    }

    @Test
    fun adBrowserAlertReturnsToThePage() {
        // A plain host activity with a ProgressWebView, kept apart from the harness's screen.
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = ProgressWebView(host).also { host.setContentView(it) }
        val answers = ArrayList<String>()
        // Records "ok" or "cancel" depending on how the page's alert was answered.
        val alert = JsResult { answers += if (it.result) "ok" else "cancel" }
        shadowOf(page).webChromeClient.onJsAlert(page, url, "hi", alert)
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // idle() runs before the check, so work posted by the button click has finished.
        h.idle()
        assertEquals(listOf("ok"), answers)
    }
}
