package ad.bridge;

import android.util.Log;
import android.view.View;

import com.adlib.banner.ExpressBannerAd;

import java.util.List;

/**
 * Holds the target banner view. The first loaded ad is kept in its banner field and rendered; the
 * rendered view fills its container. Failures are logged and leave the container empty.
 */
public final class PluginResultHolder implements sdk.Listener, sdk.Callback {
        public final BannerPlatformView target;

        public PluginResultHolder(BannerPlatformView bannerPlatformView) {
            this.target = bannerPlatformView;
        }

        @Override
        public void onError(int code, String message) {
            Log.w("PangleAd", "banner: 加载失败 code=" + code + " msg=" + message);
        }

        @Override
        public void onNativeExpressAdLoad(List<ExpressBannerAd> ads) {
            if (ads == null || ads.isEmpty()) return;
            ExpressBannerAd ad = ads.get(0);
            target.banner = ad;
            ad.setExpressInteractionListener(this);
            ad.render();
        }

        @Override
        public void onRenderSuccess(View view, float width, float height) {
            target.container.removeAllViews();
            if (view != null) target.container.addView(view);
        }

        @Override
        public void onRenderFail(View view, String message, int code) {
            Log.w("PangleAd", "banner: 渲染失败 code=" + code + " msg=" + message);
        }
    }
