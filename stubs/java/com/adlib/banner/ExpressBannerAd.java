/* Stand-in for the Pangle ad SDK's express banner (not on Maven Central): renders the placeholder ad view. */
package com.adlib.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import adsdk.BannerAdRequest;
import adsdk.PlaceholderAd;
import sdk.Callback;

public class ExpressBannerAd {
    private final Context context;
    private final BannerAdRequest request;
    private Callback callback;
    private View view;

    public ExpressBannerAd(Context context, BannerAdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void setExpressInteractionListener(Callback callback) {
        this.callback = callback;
    }

    /** Builds the ad view at the requested pixel size and hands it to the listener. */
    public void render() {
        View v = PlaceholderAd.createView(context);
        v.setLayoutParams(new ViewGroup.LayoutParams(request.width, request.height));
        view = v;
        if (callback != null) {
            callback.onRenderSuccess(v, request.width, request.height);
        }
    }

    public void destroy() {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        view = null;
        callback = null;
    }
}
