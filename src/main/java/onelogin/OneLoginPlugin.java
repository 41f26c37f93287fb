/*
 * Exposes the Geetest OneLogin SDK to Dart over the "onelogin" method channel. init,
 * isPreGetTokenValidate, renewPreGetToken and dismissAuthPage reply immediately. requestToken
 * instead stores its Result in pendingResult and gives the SDK an AuthListener. That request is
 * later answered by the listener's result, by a back press, or by the lifecycle watcher when the
 * page finishes, through cancelPending or ResultPoster on mainHandler. The fields are public so
 * that those classes can read and clear the shared request state.
 */
package onelogin;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import com.geetest.onelogin.OneLoginHelper;
import com.geetest.onelogin.config.OLLanguageType;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.config.ProtocolShakeStyle;
import com.geetest.onelogin.config.UserInterfaceStyle;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/** Geetest OneLogin Flutter plugin. */
public class OneLoginPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

    public MethodChannel channel;
    public Context appContext;
    /**
     * Built on the main looper; replies coming from SDK callbacks are posted through it.
     */
    public Handler mainHandler;

    // The auth page's activity, held weakly.
    public WeakReference<Activity> activityRef;
    /**
     * Result of the requestToken call still awaiting an answer, or null when none is pending;
     * whoever answers it sets this to null first.
     */
    public MethodChannel.Result pendingResult;
    /**
     * Set by AuthListener on the first auth page creation and kept until detach.
     */
    public ActivityLifecycleWatcher lifecycleCallbacks;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        appContext = binding.getApplicationContext();
        channel = new MethodChannel(binding.getBinaryMessenger(), "onelogin");
        channel.setMethodCallHandler(this);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Detaching drops any pending result without replying to it.
        channel.setMethodCallHandler(null);
        pendingResult = null;
        activityRef = null;
        // Unregisters only when the context is an Application, the same condition under which
        // AuthListener registers the watcher.
        if (lifecycleCallbacks != null && appContext instanceof Application) {
            ((Application) appContext).unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
            lifecycleCallbacks = null;
        }
    }

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "init": {
                String appId = call.argument("appId");
                if (appId == null) appId = "";
                Integer timeoutArg = call.argument("timeout");
                // The timeout defaults to 8000 when Dart omits it, and the same value is passed to
                // both setRequestTimeout arguments and to register.
                int timeout = timeoutArg == null ? 8000 : timeoutArg;
                OneLoginHelper.with()
                        .setLogEnable(true)
                        .setRequestTimeout(timeout, timeout)
                        .init(appContext, appId)
                        .register("", timeout);
                // Replies as soon as the calls return; the outcome of register is not reported to
                // Dart.
                result.success(null);
                break;
            }
            case "isPreGetTokenValidate": {
                boolean valid = OneLoginHelper.with().isPreGetTokenResultValidate();
                result.success(valid);
                break;
            }
            case "renewPreGetToken": {
                OneLoginHelper.with().register("");
                result.success(null);
                break;
            }
            case "requestToken": {
                MethodChannel.Result stale = pendingResult;
                if (stale != null) {
                    // Completes the earlier request as cancelled before starting a new one.
                    pendingResult = null;
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("status", 500);
                    map.put("cancelled", true);
                    stale.success(map);
                }
                // No reply is sent in this branch; the stored Result is answered later by
                // AuthListener or cancelPending.
                pendingResult = result;
                String agreementUrl = call.argument("agreementUrl");
                String privacyUrl = call.argument("privacyUrl");
                // Missing URLs become empty strings before they go into the privacy clause text.
                if (agreementUrl == null) agreementUrl = "";
                if (privacyUrl == null) privacyUrl = "";
                OneLoginThemeConfig config = whiteConfig(agreementUrl, privacyUrl);
                OneLoginHelper.with().requestToken(config, new AuthListener(this));
                break;
            }
            case "dismissAuthPage": {
                OneLoginHelper.with().dismissAuthActivity();
                result.success(null);
                break;
            }
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Completes the pending request, if any, as cancelled on the main thread. Used by the
     * back press and when the auth page finishes.
     */
    public static void cancelPending(OneLoginPlugin plugin) {
        MethodChannel.Result r = plugin.pendingResult;
        if (r == null) return;
        // Cleared before posting, so a result that arrives after a cancel finds nothing and the
        // Result is answered only once.
        plugin.pendingResult = null;
        HashMap<String, Object> map = new HashMap<>();
        map.put("status", 500);
        map.put("cancelled", true);
        // Posting instead of replying inline means the reply runs on the main looper whichever
        // thread the caller is on.
        plugin.mainHandler.post(new ResultPoster(r, map));
    }

    /**
     * Only the two clause URLs vary between calls; every other style value is fixed. The login
     * button is disabled while the privacy box is unchecked, an unchecked tap shakes the protocol
     * horizontally and shows the toast text, and the page language is simplified Chinese.
     */
    private OneLoginThemeConfig whiteConfig(String agreementUrl, String privacyUrl) {
        return new OneLoginThemeConfig.Builder()
                .setStatusBar(0, UserInterfaceStyle.LIGHT, true)
                .setNavigationBar(0, UserInterfaceStyle.LIGHT, true)
                .setAuthNavTextView("", Color.WHITE, 17, false, "", 0, 0)
                .setAuthNavReturnImgView("onelogin_nav_back", 22, 22, false, 12)
                .setAuthBGImgPath("onelogin_bg")
                .setLogoImgView("onelogin_logo", 90, 90, false, 110, 0, 0)
                .setNumberView(0xFFFFFFFF, 24, 220, 0, 0)
                .setSlogan(true)
                .setSloganView(0xFF8B8BA3, 11, 262, 0, 0)
                .setLogBtnLayout("onelogin_login_btn_normal",
                        "onelogin_login_btn_disabled", 313, 54, 0, 170, 0)
                .setLogBtnTextView("一键登录", 0xFFFFFFFF, 16)
                .setLogBtnDisableIfUnChecked(true)
                .setSwitchView("", 0xFFFFFFFF, 13, true, 0, 0, 0)
                .setPrivacyCheckBox("onelogin_checkbox_unchecked",
                        "onelogin_checkbox_checked", false, 14, 14)
                .setPrivacyTextView("我已阅读并同意", "和", "和", "")
                .setPrivacyClauseText("用户协议", agreementUrl, "隐私政策", privacyUrl, "", "")
                .setPrivacyClauseView(0xFF8B8BA3, 0xFFA6B5FF, 12)
                .setPrivacyUnCheckedToastText("请先阅读并同意用户协议和隐私政策")
                .setProtocolShakeStyle(ProtocolShakeStyle.SHAKE_HORIZONTAL)
                .setLanguageType(OLLanguageType.SIMPLIFIED_CHINESE)
                .build();
    }
}
