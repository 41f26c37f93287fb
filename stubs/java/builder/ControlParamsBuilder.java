/* Stand-in for the FaceUnity face-beautification parameter set (not on Maven Central): keeps the modes it is given. */
package builder;

import data.ControlBundle;
import java.util.LinkedHashMap;
import java.util.Map;
import skin.SkinParamKey;
import skin.SkinParamMode;

public class ControlParamsBuilder {
    public final ControlBundle bundle;
    public final Map<SkinParamKey, SkinParamMode> modes = new LinkedHashMap<>();
    private boolean enable = true;

    public ControlParamsBuilder(ControlBundle bundle) {
        this.bundle = bundle;
    }

    public void setParamMode(SkinParamKey key, SkinParamMode mode) {
        modes.put(key, mode);
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
