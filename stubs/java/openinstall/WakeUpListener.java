/* Stand-in for the OpenInstall SDK's wake-up callback (not on Maven Central). */
package openinstall;

import java.util.Map;

public interface WakeUpListener {
    /** Receives the parameters the app was woken up with. */
    void onWakeUp(Map<String, String> data);
}
