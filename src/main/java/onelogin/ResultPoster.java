/*
 * Holds a Flutter Result together with its reply map, so the pair can be posted to the main
 * handler, where run sends the map as the success value.
 */
package onelogin;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;

/** Delivers a result; posted to the main thread. */
public final class ResultPoster implements Runnable {

    public final MethodChannel.Result result;
    public final HashMap<String, Object> resultMap;

    public ResultPoster(MethodChannel.Result result, HashMap<String, Object> resultMap) {
        this.result = result;
        this.resultMap = resultMap;
    }

    @Override
    public final void run() {
        result.success(resultMap);
    }
}
