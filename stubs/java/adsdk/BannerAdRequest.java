/* Stand-in for the Pangle ad SDK's ad-slot request (not on Maven Central): a plain holder. */
package adsdk;

public class BannerAdRequest {
    public String codeId;
    public int adType;
    public boolean supportDeepLink;
    public boolean muted;
    public int width;
    public int height;
    public float expressWidth;
    public float expressHeight;
    public String extraInfo;
    public String userId;
    public int layoutMode;
    public boolean renderEnabled;
    public String adToken;
    public int rewardCount;
    public String rewardLabel;
    public String creativeId;
    public String extJson;
    public String adMarkup;
    public int loadMode;
    public Object mediaParams;
    public Object abValue;
    public AdCategory adCategory = AdCategory.UNKNOWN;
    public Object requestTag;
    public int slotMode;
    public Object linkTag;
}
