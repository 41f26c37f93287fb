/* Stand-in for the Pangle ad SDK's express-ad load listener (not on Maven Central). */
package sdk;

import com.adlib.banner.ExpressBannerAd;

import java.util.List;

public interface Listener {
    void onError(int code, String message);

    void onNativeExpressAdLoad(List<ExpressBannerAd> ads);
}
