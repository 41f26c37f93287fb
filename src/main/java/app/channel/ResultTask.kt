package app.channel

import io.flutter.plugin.common.MethodChannel

/**
 * Answers a pending Dart call on the thread it is run on (the UI thread). Kind 1 ends the
 * splash-ad call: the Dart side only waits for completion, so the answer is `true`.
 */
class ResultTask(private val kind: Int, private val result: MethodChannel.Result) : Runnable {
    override fun run() {
        when (kind) {
            1 -> result.success(true)
        }
    }
}
