/*
 * Serves as the WebChromeClient for two hosts, chosen by kind and reached by casting host: kind 0
 * is a NativeWebViewActivity and kind 1 a ProgressWebView. Kind 0 handles camera and microphone
 * permission filtering, its progress bar, page titles and file choosing. Kind 1 handles console
 * logging, native alert and prompt handling, and its own progress bar. Any callback not handled
 * for a kind falls back to WebChromeClient.
 */
package ad.bridge

import android.Manifest
import android.app.AlertDialog
import android.content.pm.PackageManager
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

import actions.PostedAction

import sdk.AdSdkManager

import web.JsAlertConfirmListener
import web.ProgressWebView

/** WebChromeClient: single class with kind switch (0=NativeWebViewActivity, 1=ProgressWebView). */
class WebChromeHandler(@JvmField val host: KeyEvent.Callback, @JvmField val kind: Int) : WebChromeClient() {

    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        when (kind) {
            // Console output goes to the SDK log as "message -- From line N of source".
            1 -> AdSdkManager.log(message + " -- From line " + lineNumber + " of " + sourceID)
            else -> super.onConsoleMessage(message, lineNumber, sourceID)
        }
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        return when (kind) {
            1 -> {
                val builder = AlertDialog.Builder((host as ProgressWebView).getContext())
                    .setTitle("JavaScript Message")
                    .setMessage(message)
                    .setPositiveButton("ok", JsAlertConfirmListener(result))
                // The dialog can't be cancelled by back or an outside tap, so its ok button, whose
                // listener holds result, is the only way to close it. Returning true tells WebView
                // the alert is handled here.
                builder.setCancelable(false)
                builder.create()
                builder.show()
                true
            }
            else -> super.onJsAlert(view, url, message, result)
        }
    }

    override fun onJsPrompt(
        view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?
    ): Boolean {
        return when (kind) {
            1 -> {
                val str = arrayOf("")
                (host as ProgressWebView).post(PostedAction(3, this, message, result, str))
                true
            }
            else -> super.onJsPrompt(view, url, message, defaultValue, result)
        }
    }

    override fun onPermissionRequest(request: PermissionRequest?) {
        when (kind) {
            0 -> {
                request?.let {
                    val activity = host as NativeWebViewActivity
                    val resources = it.resources
                    val granted = ArrayList<String>()
                    // Grants only capture resources whose Android permission the app already
                    // holds, and never asks for one. For example, a request for VIDEO and AUDIO
                    // with only CAMERA held grants VIDEO alone; other resource types are never
                    // granted.
                    for (r in resources) {
                        if (r == PermissionRequest.RESOURCE_VIDEO_CAPTURE) {
                            if (activity.checkSelfPermission(Manifest.permission.CAMERA)
                                == PackageManager.PERMISSION_GRANTED) granted.add(r)
                        } else if (r == PermissionRequest.RESOURCE_AUDIO_CAPTURE) {
                            if (activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                                == PackageManager.PERMISSION_GRANTED) granted.add(r)
                        }
                    }
                    // The whole request is denied when nothing qualifies.
                    if (granted.isEmpty()) it.deny()
                    else it.grant(granted.toTypedArray())
                }
            }
            else -> super.onPermissionRequest(request)
        }
    }

    override fun onProgressChanged(webview: WebView?, i: Int) {
        when (kind) {
            0 -> {
                val activity = host as NativeWebViewActivity
                activity.progressBar.progress = i
                // The bar shows only mid-load (1 to 99) outside fullscreen mode; 0 and 100 hide
                // it.
                activity.progressBar.visibility =
                    if (i in 1..99 && activity.displayMode != "fullscreen") View.VISIBLE else View.GONE
            }
            else -> {
                val progressWebView = host as ProgressWebView
                progressWebView.progressBar?.apply {
                    // At 100 the bar hides; any other value reshows a GONE bar and updates its
                    // progress.
                    if (i == 100) {
                        setVisibility(View.GONE)
                    } else {
                        if (visibility == View.GONE) {
                            progressWebView.progressBar.visibility = View.VISIBLE
                        }
                        progressWebView.progressBar.progress = i
                    }
                }
                super.onProgressChanged(webview, i)
            }
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        when (kind) {
            0 -> {
                val activity = host as NativeWebViewActivity
                // A title the activity already set takes precedence. The page title is used only
                // while pageTitle is empty, and null or empty titles are ignored.
                if (activity.pageTitle.isEmpty() && title != null && title.isNotEmpty()) {
                    activity.titleView?.text = title
                }
            }
            else -> super.onReceivedTitle(view, title)
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        valueCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        return when (kind) {
            0 -> {
                val activity = host as NativeWebViewActivity
                // Any earlier chooser still waiting is answered with null before the new callback
                // is stored for the activity's result handling, since WebView expects each
                // callback answered once.
                activity.fileChooserCallback?.onReceiveValue(null)
                activity.fileChooserCallback = valueCallback
                try {
                    // 8193 is the request code the activity handles for the chosen files
                    activity.startActivityForResult(fileChooserParams!!.createIntent(), 8193)
                } catch (e: Exception) {
                    // A null params object or a failed launch ends here. Returning false tells
                    // WebView the callback won't be invoked, so the stored callback is dropped.
                    activity.fileChooserCallback = null
                    return false
                }
                true
            }
            else -> super.onShowFileChooser(webView, valueCallback, fileChooserParams)
        }
    }
}
