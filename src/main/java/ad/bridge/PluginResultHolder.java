package ad.bridge;

/**
 * Holds the target banner view. No callback methods are declared here.
 */
public final class PluginResultHolder implements sdk.Listener, sdk.Callback {
        public final BannerPlatformView target;

        public PluginResultHolder(BannerPlatformView bannerPlatformView) {
            this.target = bannerPlatformView;
        }
    }
