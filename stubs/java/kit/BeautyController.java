/* Stand-in for the FaceUnity kit's render-kit singleton (not on Maven Central): holds the parameter sets it is given. */
package kit;

import builder.ControlParamsBuilder;
import kotlin.Lazy;
import kotlin.LazyKt;
import params.ControlParams;

public final class BeautyController {
    private static final BeautyController INSTANCE = new BeautyController();

    private final SdkController sdkController = new SdkController();
    private final Lazy<EffectList> effectList = LazyKt.lazy(EffectList::new);
    private final Lazy<ParamStore> paramStore = LazyKt.lazy(ParamStore::new);
    private ControlParamsBuilder advancedParams;
    private Object extraParams;
    private ControlParams controlParams;

    public static BeautyController getInstance() {
        return INSTANCE;
    }

    public ControlParamsBuilder getAdvancedParams() {
        return advancedParams;
    }

    public void setAdvancedParams(ControlParamsBuilder params) {
        advancedParams = params;
    }

    public Object getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(Object params) {
        extraParams = params;
    }

    public ControlParams getControlParams() {
        return controlParams;
    }

    public void setControlParams(ControlParams params) {
        controlParams = params;
    }

    public Lazy<EffectList> getEffectList() {
        return effectList;
    }

    public Lazy<ParamStore> getParamStore() {
        return paramStore;
    }

    public SdkController sdkController() {
        return sdkController;
    }
}
