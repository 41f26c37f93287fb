/* Stand-in for the ad SDK's dynamic-render props (obfuscated package, not on Maven Central): the action-finished callback. */
package com.lorradex.props;

public class Props {
    /** Told when an action has finished. */
    public interface Callback2 {
        void onFinish(Object action);
    }
}
