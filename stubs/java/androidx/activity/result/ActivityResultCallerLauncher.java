/* Stand-in for androidx.activity's ActivityResultCallerLauncher (Google Maven, not reachable here): a launcher bound to a contract and its input. */
package androidx.activity.result;

public class ActivityResultCallerLauncher {
    public final Object callerContract;
    public final Object callerInput;

    public ActivityResultCallerLauncher(Object callerContract, Object callerInput) {
        this.callerContract = callerContract;
        this.callerInput = callerInput;
    }

    /** The launcher's lazily built contract: here the caller's own contract. */
    public static Object a(ActivityResultCallerLauncher launcher) {
        return launcher.callerContract;
    }
}
