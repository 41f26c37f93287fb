package com.galnorex.game.ren.xing_liao

import ad.bridge.ActionRunnable
import ad.bridge.ActivityWebViewClient
import ad.bridge.JsBridge
import ad.bridge.PluginState
import ad.bridge.RetryClickListener
import ad.bridge.ViewActionFunction
import ad.bridge.WebActionRunnable
import ad.bridge.WebChromeHandler
import ad.bridge.WebDownloadListener
import ad.bridge.WebViewInfoTask
import ad.bridge.WindowInsetsPaddingListener
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.pichillilorenzo.flutter_inappwebview_android.XysConfigHolder
import org.json.JSONArray
import org.json.JSONObject
import java.lang.ref.WeakReference
import kotlin.math.roundToInt
import mediation.MediationAds

/**
 * In-app browser opened from the `app.xingliao/native_webview` channel. The page reaches the app
 * through `window.xys` ([JsBridge]); calls that the screen does not handle itself go to Dart as
 * `xysCall`.
 */
class NativeWebViewActivity : Activity() {

    lateinit var webView: WebView
    lateinit var progressBar: ProgressBar

    /** Launch mode; "fullscreen" drops the toolbar, the progress bar and the top inset. */
    var displayMode: String = ""

    /** Title passed by the caller; "" lets the page's <title> show instead. */
    var pageTitle: String = ""
    var titleView: TextView? = null
    var errorView: View? = null
    var errorTextView: TextView? = null
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null

    /** The url the screen was opened with. */
    var pageUrl: String = ""

    /** Built by LoadingOverlayTask on first show. */
    @JvmField
    var loadingOverlay: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        pageUrl = intent.getStringExtra("url") ?: ""
        pageTitle = intent.getStringExtra("title") ?: ""
        displayMode = intent.getStringExtra("mode") ?: ""
        val fullscreen = displayMode == "fullscreen"

        // Edge to edge: the insets listener pads the root instead
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        window.statusBarColor = Color.TRANSPARENT

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.WHITE)
        root.setOnApplyWindowInsetsListener(WindowInsetsPaddingListener(this))

        // Toolbar: back, close, title, refresh, more
        val toolbar = LinearLayout(this)
        toolbar.gravity = Gravity.CENTER_VERTICAL
        toolbar.visibility = if (fullscreen) View.GONE else View.VISIBLE
        toolbar.addView(toolButton("‹", intent.getBooleanExtra("showBack", true), 0))
        toolbar.addView(toolButton("✕", intent.getBooleanExtra("showClose", true), 1))
        val title = TextView(this)
        title.text = pageTitle
        title.textSize = 17f
        title.setTextColor(Color.BLACK)
        title.gravity = Gravity.CENTER
        title.setSingleLine()
        titleView = title
        toolbar.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        toolbar.addView(toolButton("↻", intent.getBooleanExtra("showRefresh", true), 2))
        toolbar.addView(toolButton("⋯", intent.getBooleanExtra("showMore", true), 3))
        root.addView(toolbar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(48f)))

        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)
        progressBar.max = 100
        progressBar.visibility = View.GONE
        root.addView(progressBar, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(2f)))

        val content = FrameLayout(this)
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.addJavascriptInterface(JsBridge(this), "xys")
        webView.webViewClient = ActivityWebViewClient(this)
        webView.webChromeClient = WebChromeHandler(this, 0)
        webView.setDownloadListener(WebDownloadListener(this))
        content.addView(webView, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        // Error panel: message and a retry button
        val error = LinearLayout(this)
        error.orientation = LinearLayout.VERTICAL
        error.gravity = Gravity.CENTER
        error.setBackgroundColor(Color.WHITE)
        error.visibility = View.GONE
        val errorText = TextView(this)
        errorText.gravity = Gravity.CENTER
        error.addView(errorText)
        val retry = Button(this)
        retry.text = "重试"
        retry.setOnClickListener(RetryClickListener(this, 0))
        error.addView(retry)
        errorView = error
        errorTextView = errorText
        content.addView(error, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        root.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)

        fillAppConfig()
        PluginState.activityRef = WeakReference(this)
        webView.loadUrl(pageUrl)
    }

    private fun toolButton(text: String, visible: Boolean, action: Int): TextView {
        val button = TextView(this)
        button.text = text
        button.textSize = 20f
        button.setTextColor(Color.BLACK)
        button.gravity = Gravity.CENTER
        button.minWidth = dpToPx(44f)
        button.visibility = if (visible) View.VISIBLE else View.GONE
        button.setOnClickListener(RetryClickListener(ViewActionFunction(this, action), 1))
        return button
    }

    /** Fills what the app itself knows for the page's getters; the rest keeps its defaults. */
    private fun fillAppConfig() {
        val info = packageManager.getPackageInfo(packageName, 0)
        @Suppress("DEPRECATION")
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
        // The distribution channel, from the SDK facade that reads the channel pack
        val channel = try {
            MediationAds.getChannel(applicationContext)
        } catch (e: Exception) { null }
        XysConfigHolder.appConfigJson = JSONObject()
            .put("appVersionName", info.versionName ?: "")
            .put("appVersionCode", versionCode.toString())
            .put("appPackage", packageName)
            .put("channel", channel ?: "")
            .toString()
        // In CSS pixels, the unit the page lays out in
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        if (id != 0) {
            XysConfigHolder.statusBarHeight =
                (resources.getDimensionPixelSize(id) / resources.displayMetrics.density).roundToInt()
        }
    }

    override fun onResume() {
        super.onResume()
        // Stacked screens: the one on top receives close / evalJs / setLoading
        PluginState.activityRef = WeakReference(this)
    }

    override fun onDestroy() {
        if (PluginState.activityRef?.get() === this) PluginState.activityRef = null
        fileChooserCallback?.onReceiveValue(null)
        fileChooserCallback = null
        webView.destroy()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackClick()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 8193) {
            // A cancelled chooser delivers null, which the page still needs to hear
            fileChooserCallback?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data))
            fileChooserCallback = null
        }
    }

    fun dpToPx(dp: Float): Int = (dp * resources.displayMetrics.density).roundToInt()

    /** Runs [js] in the current page; callers are on the UI thread. */
    fun evaluateScript(js: String) {
        webView.evaluateJavascript(js, null)
    }

    /** The page's `webGoBack`: history back, else close the screen. */
    fun webGoBack() {
        onBackClick()
    }

    /** Toolbar back: history back, else close the screen. */
    fun onBackClick() {
        if (webView.canGoBack()) webView.goBack() else finish()
    }

    fun onCloseClick() {
        finish()
    }

    companion object {
        /**
         * Routes a page call. Runs on the JavaBridge thread, so everything is posted: the screen's
         * own actions to the UI thread, the rest to Dart as `xysCall` on the main thread.
         */
        @JvmStatic
        fun dispatch(activity: NativeWebViewActivity, name: String, args: JSONArray) {
            when (name) {
                "copyString" -> activity.runOnUiThread(WebActionRunnable(activity, args, 0))
                "alipay" -> activity.runOnUiThread(WebActionRunnable(args, activity))
                "appLog" -> activity.runOnUiThread(WebActionRunnable(activity, args, 2))
                "getAppInfo" -> activity.runOnUiThread(WebViewInfoTask(activity, 0))
                "webGoBack" -> activity.runOnUiThread(WebViewInfoTask(activity, 1))
                else -> PluginState.mainHandler.post(ActionRunnable(0, name, args.toString()))
            }
        }
    }
}
