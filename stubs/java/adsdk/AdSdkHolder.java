/* Stand-in for the Pangle ad SDK's config holder (not on Maven Central). */
package adsdk;

public final class AdSdkHolder {
    public static volatile AdConfig config;

    private AdSdkHolder() {
    }
}
