/* Stand-in for the Pangle ad SDK's start/load surface (not on Maven Central): start succeeds; a load with a code id serves a placeholder ad. */
package adsdk;

import android.content.Context;
import android.text.TextUtils;

import com.adlib.banner.ExpressBannerAd;

import java.util.Collections;

public final class AdSdkLauncher {
    public static final AdSdkLauncher instance = new AdSdkLauncher();
    /** Error code of a load without a code id. */
    public static final int ERROR_NO_CODE_ID = -1;
    /** Set by a test to make the SDK fail: while non-zero, start and every load answer this error. */
    public static volatile int errorCode;
    public static volatile String errorMsg;

    private final AdManager manager = new AdManager();

    private AdSdkLauncher() {
    }

    public void launch(Object sdk, AdConfig config, InitCallback callback) {
        if (errorCode != 0) {
            callback.fail(errorCode, errorMsg);
            return;
        }
        callback.success();
    }

    public AdManager adManager() {
        return manager;
    }

    public static final class AdManager {
        public AdNative createAdNative(Context context) {
            return new AdNative(context);
        }
    }

    /** Loads answer on the main thread, as the SDK does. */
    public static final class AdNative {
        public interface SplashListener {
            void onError(int code, String msg);

            void onSplashAdLoad(SplashAd ad);
        }

        public interface RewardListener {
            void onError(int code, String msg);

            void onRewardVideoAdLoad(RewardAd ad);
        }

        private final Context context;

        AdNative(Context context) {
            this.context = context;
        }

        public void loadBannerExpressAd(BannerAdRequest request, sdk.Listener listener) {
            load(request, listener::onError,
                    () -> listener.onNativeExpressAdLoad(Collections.singletonList(new ExpressBannerAd(context, request))));
        }

        public void loadSplashAd(BannerAdRequest request, SplashListener listener, int timeoutMs) {
            load(request, listener::onError, () -> listener.onSplashAdLoad(new SplashAd(context, request, timeoutMs)));
        }

        public void loadRewardVideoAd(BannerAdRequest request, RewardListener listener) {
            load(request, listener::onError, () -> listener.onRewardVideoAdLoad(new RewardAd(request)));
        }

        /** Every load: the test-set error, else no code id is an error, else the placeholder is served. */
        private static void load(BannerAdRequest request, ErrorCallback onError, Runnable serve) {
            PlaceholderAd.MAIN.post(() -> {
                if (errorCode != 0) {
                    onError.onError(errorCode, errorMsg);
                } else if (TextUtils.isEmpty(request.codeId)) {
                    onError.onError(ERROR_NO_CODE_ID, "codeId is empty");
                } else {
                    serve.run();
                }
            });
        }

        private interface ErrorCallback {
            void onError(int code, String msg);
        }
    }
}
