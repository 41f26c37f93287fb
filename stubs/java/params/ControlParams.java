/* Stand-in for the FaceUnity body-slim parameter set (not on Maven Central). */
package params;

import data.ControlBundle;

public class ControlParams {
    public final ControlBundle bundle;
    private double strength;
    private boolean enable = true;

    public ControlParams(ControlBundle bundle) {
        this.bundle = bundle;
    }

    public double getStrength() {
        return strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
