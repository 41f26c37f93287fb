package oaid

import android.app.Activity
import io.flutter.plugin.common.MethodChannel
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Receives the device's OAID/openID; [kind] picks what is done with it. Kind 4 (getOaid on the
 * device channel): first = the shared done flag, second = the activity, third = the Flutter result;
 * whichever of this and the caller's fallback wins the flag answers, on the UI thread.
 */
class OaidCallback(val kind: Int, val first: Any?, val second: Any?, val third: Any?) : (String) -> Unit {
    override fun invoke(id: String) {
        val done = first as AtomicBoolean
        val activity = second as Activity
        val result = third as MethodChannel.Result
        if (done.compareAndSet(false, true)) activity.runOnUiThread { result.success(id) }
    }
}
