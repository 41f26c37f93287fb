/*
 * Keeps the activity's WebView in step with its native bridge and its error UI. Each page start
 * and finish reinjects a script that wraps window.xys, page starts hide the error view, and
 * main-frame load errors show it. Non-web schemes go to other apps through an implicit intent, and
 * WeChat payment pages lacking a Referer are reloaded with one.
 */
package ad.bridge

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity

/** Replaces window.xys with a wrapper that forwards the asynchronous methods through the native `call`. */
private const val BRIDGE_SCRIPT = "\n      (function(){\n        if (window.__xysJsReady) return; window.__xysJsReady = true;\n        var n = window.xys; // \u539f\u751f\u6ce8\u5165\u5bf9\u8c61 \u2014\u2014 \u5fc5\u987b\u5728\u4e0b\u9762\u8986\u76d6\u4e4b\u524d\u6293\u4f4f\n        if (!n || !n.call) return; // \u539f\u751f\u5bf9\u8c61\u7f3a\u5e2d(\u5f02\u5e38),\u4fdd\u6301\u539f\u6837\u4e0d\u8986\u76d6\n        function fwd(m){ return function(){\n          var a = Array.prototype.slice.call(arguments);\n          try { n.call(m, JSON.stringify(a)); } catch(e){}\n        };}\n        window.xys = {\n          getAppConfig: function(){ return n.getAppConfig(); },\n          webGetStatusBarHeight: function(){ return n.webGetStatusBarHeight(); },\n          getAppStatusProportion: function(){ return n.getAppStatusProportion(); },\n          getAppTheme: function(){ return n.getAppTheme(); },\n          getAppStatusHeight: function(){ return n.getAppStatusHeight(); },\n          getStep: function(){ return n.getStep(); },\n          getGameRoomInfo: function(){ return n.getGameRoomInfo(); },\n          copyString: fwd('copyString'), webGoBack: fwd('webGoBack'),\n          setStatusGone: fwd('setStatusGone'), routerJump: fwd('routerJump'),\n          createCallOrder: fwd('createCallOrder'), invitePath: fwd('invitePath'),\n          snsShare: fwd('snsShare'), updateWallet: fwd('updateWallet'),\n          setEmojiFromH5: fwd('setEmojiFromH5'), sensors: fwd('sensors'),\n          save2Photos: fwd('save2Photos'), clientPost: fwd('clientPost'),\n          oppoPay: fwd('oppoPay'), getAppInfo: fwd('getAppInfo'),\n          alipay: fwd('alipay'), gameShared: fwd('gameShared'),\n          recordVoiceFileFunctionWithType: fwd('recordVoiceFileFunctionWithType'),\n          appLog: fwd('appLog'), certificationResponse: fwd('certificationResponse'),\n          updateCurrency: fwd('updateCurrency'), reloadAchievement: fwd('reloadAchievement'),\n          recordBeautyVideo: fwd('recordBeautyVideo'), saveImg: fwd('saveImg'),\n          imageFileChose: fwd('imageFileChose'), reportShare: fwd('reportShare'),\n          showRewardVideoAD: fwd('showRewardVideoAD'),\n          JumpWechatMiniProgram: fwd('JumpWechatMiniProgram')\n        };\n      })();\n    "

/** WebViewClient for NativeWebViewActivity */
class ActivityWebViewClient(@JvmField val activity: NativeWebViewActivity) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        // Both callbacks inject the script, but window.__xysJsReady is set before window.xys is
        // checked, so only the first run per page takes effect. That run keeps the original object
        // in a closure and exposes the getters as direct synchronous calls. Every other method
        // becomes call(name, JSON array of its arguments), which drops any thrown error and
        // returns undefined.
        view?.evaluateJavascript(BRIDGE_SCRIPT, null)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        // Clears an error shown for an earlier load, so a new navigation starts with the page
        // visible.
        activity.errorView?.visibility = View.GONE
        view?.evaluateJavascript(BRIDGE_SCRIPT, null)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        // Subresource failures such as a missing image are ignored. A main-frame failure shows the
        // description followed by the URL in parentheses, or just " (url)" when there is no
        // description.
        if (request != null && request.isForMainFrame) {
            activity.errorTextView?.text = "${error?.description ?: ""} (${request.url})"
            activity.errorView?.visibility = View.VISIBLE
        }
    }

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
        val url = request.url.toString()
        // A scheme other than http or https, such as a tel: link, is handed to the system.
        // Returning true stops the WebView from loading it even when no app handles it and
        // startActivity throws.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            try {
                var intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent)

            } catch (e: Exception) {
            }
            return true
        }
        // Payment URLs are matched by substring. When such a URL has no Referer, it is reloaded
        // with the current page URL as Referer, or activity.pageUrl if that is null, and returning
        // true cancels the original navigation.
        val isIntercept = url.contains("wx.tenpay.com") || url.contains("mmpayweb")
        val hasReferer = request.requestHeaders?.containsKey("Referer") == true
        if (isIntercept && !hasReferer) {
            var referer = view.url
            if (referer == null) referer = activity.pageUrl
            view.loadUrl(url, mapOf("Referer" to referer))
            return true
        }
        // Returning false lets the WebView load ordinary web URLs itself.
        return false
    }
}
