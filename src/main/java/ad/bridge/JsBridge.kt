/*
 * Gives page JavaScript a set of native entry points through the WebView's @JavascriptInterface
 * mechanism, all tied to one NativeWebViewActivity. Action methods come in overloads of zero to
 * five arguments under the same name. The zero-argument form hands only the action name to
 * BridgeCalls.dispatchWithoutArgs. Every other form packs its arguments into a JSONArray with the
 * companion helpers and passes the name and array to NativeWebViewActivity.dispatch, and the
 * generic call method does the same for any name given at run time. Getter methods instead return
 * a value read from XysConfigHolder at the moment of the call.
 */
package ad.bridge

import android.webkit.JavascriptInterface
import com.galnorex.game.ren.xing_liao.NativeWebViewActivity
import com.kwad.sdk.BridgeCalls
import com.pichillilorenzo.flutter_inappwebview_android.XysConfigHolder
import org.json.JSONArray

/**
 * JavaScript calls reach these methods on a WebView background thread, not the main thread; the
 * activity reference is only passed on here, and no action is carried out in place.
 */
class JsBridge(val activity: NativeWebViewActivity) {

    companion object {
        /**
         * Builds a zero- or one-element array. A null argument is left out, so packOne(null) gives
         * [] and packOne("x") gives ["x"]; this differs from packTwo and packThree, which keep
         * every slot.
         */
        @JvmStatic
        fun packOne(arg0: String?): JSONArray {
            return JSONArray().apply { arg0?.let { put(it) } }
        }

        /**
         * Always yields exactly two elements, with null turned into an empty string so positions
         * stay fixed: packTwo(null, "b") gives ["", "b"].
         */
        @JvmStatic
        fun packTwo(arg0: String?, arg1: String?): JSONArray {
            return JSONArray().apply {
                put(arg0 ?: "")
                put(arg1 ?: "")
            }
        }

        /**
         * Same rule with three fixed slots, so the receiver can read index 2 even when earlier
         * arguments were null: packThree("a", null, "c") gives ["a", "", "c"].
         */
        @JvmStatic
        fun packThree(arg0: String?, arg1: String?, arg2: String?): JSONArray {
            return JSONArray().apply {
                put(arg0 ?: "")
                put(arg1 ?: "")
                put(arg2 ?: "")
            }
        }
    }

    /**
     * The zero-argument forms go to BridgeCalls.dispatchWithoutArgs instead of calling
     * NativeWebViewActivity.dispatch with an empty array. The quoted action string, not the Kotlin
     * method name, is what is passed on, so it must match the string used by the overloads further
     * down.
     */
    @JavascriptInterface
    fun JumpWechatMiniProgram() {
        BridgeCalls.dispatchWithoutArgs(activity, "JumpWechatMiniProgram")
    }

    @JavascriptInterface
    fun alipay() {
        BridgeCalls.dispatchWithoutArgs(activity, "alipay")
    }

    @JavascriptInterface
    fun appLog() {
        BridgeCalls.dispatchWithoutArgs(activity, "appLog")
    }

    /**
     * Generic entry for any action name, where an empty or null name makes the call do nothing. A
     * JSON array text is passed through as parsed, so [1,"a"] becomes a two-element array, and a
     * null argJson is treated as "[]".
     */
    @JavascriptInterface
    fun call(name: String?, argJson: String?) {
        if (name.isNullOrEmpty()) return
        val args: JSONArray = try {
            JSONArray(if (argJson != null) argJson else "[]")
        } catch (e: Exception) {
            // 参数不是 JSON 数组时，按单个字符串参数传递
            JSONArray().apply {
                // Text that does not parse as an array lands here, so "hello" or "{}" becomes a
                // one-element array holding the raw text. An empty string also fails to parse and
                // ends up as an empty array.
                if (!argJson.isNullOrEmpty()) put(argJson)
            }
        }
        NativeWebViewActivity.dispatch(activity, name, args)
    }

    @JavascriptInterface
    fun certificationResponse() {
        BridgeCalls.dispatchWithoutArgs(activity, "certificationResponse")
    }

    @JavascriptInterface
    fun clientPost() {
        BridgeCalls.dispatchWithoutArgs(activity, "clientPost")
    }

    @JavascriptInterface
    fun copyString() {
        BridgeCalls.dispatchWithoutArgs(activity, "copyString")
    }

    @JavascriptInterface
    fun createCallOrder() {
        BridgeCalls.dispatchWithoutArgs(activity, "createCallOrder")
    }

    @JavascriptInterface
    fun gameShared() {
        BridgeCalls.dispatchWithoutArgs(activity, "gameShared")
    }

    /**
     * Getters return synchronously to the calling script, Int and Double results as JavaScript
     * numbers and String results as JavaScript strings. Nothing is cached here, so repeated calls
     * can see different values if XysConfigHolder changes.
     */
    @JavascriptInterface
    fun getAppConfig(): String = XysConfigHolder.appConfigJson

    @JavascriptInterface
    fun getAppInfo() {
        BridgeCalls.dispatchWithoutArgs(activity, "getAppInfo")
    }

    @JavascriptInterface
    fun getAppStatusHeight(): Int = XysConfigHolder.appStatusHeight

    @JavascriptInterface
    fun getAppStatusProportion(): Double = XysConfigHolder.statusProportion

    @JavascriptInterface
    fun getAppTheme(): Int = XysConfigHolder.appTheme

    @JavascriptInterface
    fun getGameRoomInfo(): String = XysConfigHolder.gameRoomInfo

    @JavascriptInterface
    fun getStep(): Int = XysConfigHolder.step

    @JavascriptInterface
    fun imageFileChose() {
        BridgeCalls.dispatchWithoutArgs(activity, "imageFileChose")
    }

    /**
     * Five-argument form. Every null becomes an empty string, so the array always has five
     * elements, following the fixed-slot rule of packTwo and packThree.
     */
    @JavascriptInterface
    fun invitePath(arg0: String?, arg1: String?, arg2: String?, arg3: String?, arg4: String?) {
        val args = JSONArray().apply {
            put(arg0 ?: ""); put(arg1 ?: ""); put(arg2 ?: ""); put(arg3 ?: ""); put(arg4 ?: "")
        }
        NativeWebViewActivity.dispatch(activity, "invitePath", args)
    }

    @JavascriptInterface
    fun oppoPay() {
        BridgeCalls.dispatchWithoutArgs(activity, "oppoPay")
    }

    @JavascriptInterface
    fun recordBeautyVideo() {
        BridgeCalls.dispatchWithoutArgs(activity, "recordBeautyVideo")
    }

    @JavascriptInterface
    fun recordVoiceFileFunctionWithType() {
        BridgeCalls.dispatchWithoutArgs(activity, "recordVoiceFileFunctionWithType")
    }

    @JavascriptInterface
    fun reloadAchievement() {
        BridgeCalls.dispatchWithoutArgs(activity, "reloadAchievement")
    }

    @JavascriptInterface
    fun reportShare() {
        BridgeCalls.dispatchWithoutArgs(activity, "reportShare")
    }

    @JavascriptInterface
    fun routerJump() {
        BridgeCalls.dispatchWithoutArgs(activity, "routerJump")
    }

    @JavascriptInterface
    fun save2Photos() {
        BridgeCalls.dispatchWithoutArgs(activity, "save2Photos")
    }

    @JavascriptInterface
    fun saveImg() {
        BridgeCalls.dispatchWithoutArgs(activity, "saveImg")
    }

    @JavascriptInterface
    fun sensors() {
        BridgeCalls.dispatchWithoutArgs(activity, "sensors")
    }

    @JavascriptInterface
    fun setEmojiFromH5() {
        BridgeCalls.dispatchWithoutArgs(activity, "setEmojiFromH5")
    }

    @JavascriptInterface
    fun setStatusGone() {
        BridgeCalls.dispatchWithoutArgs(activity, "setStatusGone")
    }

    @JavascriptInterface
    fun showRewardVideoAD() {
        BridgeCalls.dispatchWithoutArgs(activity, "showRewardVideoAD")
    }

    @JavascriptInterface
    fun snsShare() {
        BridgeCalls.dispatchWithoutArgs(activity, "snsShare")
    }

    @JavascriptInterface
    fun updateCurrency() {
        BridgeCalls.dispatchWithoutArgs(activity, "updateCurrency")
    }

    @JavascriptInterface
    fun updateWallet() {
        BridgeCalls.dispatchWithoutArgs(activity, "updateWallet")
    }

    @JavascriptInterface
    fun webGetStatusBarHeight(): Int = XysConfigHolder.statusBarHeight

    @JavascriptInterface
    fun webGoBack() {
        BridgeCalls.dispatchWithoutArgs(activity, "webGoBack")
    }

    /**
     * invitePath has overloads for zero, one, two, three and five arguments, and the WebView
     * chooses among same-named methods by how many arguments the script passes.
     */
    @JavascriptInterface
    fun invitePath() {
        BridgeCalls.dispatchWithoutArgs(activity, "invitePath")
    }

    /**
     * All one-argument forms use packOne, so a null argument produces an empty array, not [""]. A
     * receiver reading index 0 must allow for that.
     */
    @JavascriptInterface
    fun JumpWechatMiniProgram(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "JumpWechatMiniProgram", packOne(arg0))
    }

    @JavascriptInterface
    fun alipay(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "alipay", packOne(arg0))
    }

    @JavascriptInterface
    fun appLog(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "appLog", packOne(arg0))
    }

    @JavascriptInterface
    fun certificationResponse(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "certificationResponse", packOne(arg0))
    }

    @JavascriptInterface
    fun clientPost(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "clientPost", packOne(arg0))
    }

    @JavascriptInterface
    fun copyString(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "copyString", packOne(arg0))
    }

    @JavascriptInterface
    fun createCallOrder(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "createCallOrder", packOne(arg0))
    }

    @JavascriptInterface
    fun gameShared(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "gameShared", packOne(arg0))
    }

    @JavascriptInterface
    fun getAppInfo(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "getAppInfo", packOne(arg0))
    }

    @JavascriptInterface
    fun imageFileChose(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "imageFileChose", packOne(arg0))
    }

    @JavascriptInterface
    fun oppoPay(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "oppoPay", packOne(arg0))
    }

    @JavascriptInterface
    fun recordBeautyVideo(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "recordBeautyVideo", packOne(arg0))
    }

    @JavascriptInterface
    fun recordVoiceFileFunctionWithType(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "recordVoiceFileFunctionWithType", packOne(arg0))
    }

    @JavascriptInterface
    fun reloadAchievement(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "reloadAchievement", packOne(arg0))
    }

    @JavascriptInterface
    fun reportShare(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "reportShare", packOne(arg0))
    }

    @JavascriptInterface
    fun routerJump(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "routerJump", packOne(arg0))
    }

    @JavascriptInterface
    fun save2Photos(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "save2Photos", packOne(arg0))
    }

    @JavascriptInterface
    fun saveImg(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "saveImg", packOne(arg0))
    }

    @JavascriptInterface
    fun sensors(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "sensors", packOne(arg0))
    }

    @JavascriptInterface
    fun setEmojiFromH5(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "setEmojiFromH5", packOne(arg0))
    }

    @JavascriptInterface
    fun setStatusGone(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "setStatusGone", packOne(arg0))
    }

    @JavascriptInterface
    fun showRewardVideoAD(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "showRewardVideoAD", packOne(arg0))
    }

    @JavascriptInterface
    fun snsShare(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "snsShare", packOne(arg0))
    }

    @JavascriptInterface
    fun updateCurrency(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "updateCurrency", packOne(arg0))
    }

    @JavascriptInterface
    fun updateWallet(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "updateWallet", packOne(arg0))
    }

    @JavascriptInterface
    fun webGoBack(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "webGoBack", packOne(arg0))
    }

    /**
     * Two-argument forms keep both slots through packTwo, with nulls becoming empty strings.
     */
    @JavascriptInterface
    fun JumpWechatMiniProgram(arg0: String?, arg1: String?) {
        NativeWebViewActivity.dispatch(activity, "JumpWechatMiniProgram", packTwo(arg0, arg1))
    }

    @JavascriptInterface
    fun imageFileChose(arg0: String?, arg1: String?) {
        NativeWebViewActivity.dispatch(activity, "imageFileChose", packTwo(arg0, arg1))
    }

    @JavascriptInterface
    fun recordVoiceFileFunctionWithType(arg0: String?, arg1: String?) {
        NativeWebViewActivity.dispatch(activity, "recordVoiceFileFunctionWithType", packTwo(arg0, arg1))
    }

    @JavascriptInterface
    fun routerJump(arg0: String?, arg1: String?) {
        NativeWebViewActivity.dispatch(activity, "routerJump", packTwo(arg0, arg1))
    }

    /**
     * Three plain string arguments, packed with packThree.
     */
    @JavascriptInterface
    fun imageFileChose(arg0: String?, arg1: String?, arg2: String?) {
        NativeWebViewActivity.dispatch(activity, "imageFileChose", packThree(arg0, arg1, arg2))
    }

    /**
     * The Boolean and Int are turned into text before packing, so ("u", true, 2) sends ["u",
     * "true", "2"], and the receiver sees strings, not a boolean and a number.
     */
    @JavascriptInterface
    fun imageFileChose(url: String?, text: Boolean, photoLibrary: Int) {
        NativeWebViewActivity.dispatch(activity, "imageFileChose", packThree(url, text.toString(), photoLibrary.toString()))
    }

    @JavascriptInterface
    fun invitePath(arg0: String?) {
        NativeWebViewActivity.dispatch(activity, "invitePath", packOne(arg0))
    }

    @JavascriptInterface
    fun invitePath(arg0: String?, arg1: String?) {
        NativeWebViewActivity.dispatch(activity, "invitePath", packTwo(arg0, arg1))
    }

    @JavascriptInterface
    fun invitePath(arg0: String?, arg1: String?, arg2: String?) {
        NativeWebViewActivity.dispatch(activity, "invitePath", packThree(arg0, arg1, arg2))
    }

}
