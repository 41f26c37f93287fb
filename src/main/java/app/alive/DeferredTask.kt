/*
 * Packs many small deferred jobs into one Runnable: the constructor captures a kind number and
 * three untyped values, and run casts them to the types that kind expects before doing the work.
 * Kinds 0 to 4 hold their own logic: replying once to a Flutter method call, starting or stopping
 * a replay queue against a screen filter, taking a snapshot, detaching view tree listeners, and
 * streaming a process's output lines as console events. Higher kinds pass the three values to one
 * static method each. A value of the wrong type fails at its cast with ClassCastException.
 */
package app.alive

import analytics.CaptureClient
import android.view.View
import android.view.Window
import com.posthog.internal.replay.RRPluginEvent
import com.posthog.internal.replay.capture
import logging.ErrorLogs
import replay.PendingTaskQueue
import replay.support.ConsoleCapture
import replay.support.LogLineParser
import replay.support.ViewListeners
import screens.ScreenFilter
import screens.TextPairHandler
import views.ViewChecks
import java.io.BufferedReader
import java.io.InputStreamReader
import java.lang.ref.WeakReference
import kotlin.text.Charsets

/** Runs one deferred call, chosen by [kind], on the three values captured with it. */
class DeferredTask(val kind: Int, val target: Any?, val arg1: Any?, val arg2: Any?) : Runnable {
    override fun run() {
        // Any kind not listed, including negative numbers and 13 or more, reaches the else branch.
        when (kind) {
            0 -> {
                val state = target as ReplyState; val result = arg1 as io.flutter.plugin.common.MethodChannel.Result; val payload = arg2 as java.util.HashMap<*, *>
                // The replied flag turns any later run for the same state into a no-op, so success
                // is tried at most once per state.
                if (!state.replied) {
                    state.replied = true
                    try { result.success(payload) } catch (_: Exception) { android.util.Log.e("AliveDetector", "Reply already submitted") }
                }
            }
            1 -> {
                val queue = target as PendingTaskQueue; val token = arg1 as ScreenFilter?; val cmd = arg2 as String
                // With session replay off in the config, the queue is only stopped, whatever the
                // filter says.
                if (!queue.config.sessionReplay) { if (queue.running) queue.stop(); return }
                if (token != null && token.active) {
                    // An accepted command restarts the queue: a running queue is stopped first, so
                    // start(false) is not called on one that is running.
                    if (token.accepts(cmd)) { if (queue.running) queue.stop(); queue.start(false) } else { if (queue.running) queue.stop() }
                } else { if (queue.running) queue.stop() }
            }
            2 -> {
                val queue = target as PendingTaskQueue; val root = arg1 as View; val window = arg2 as Window
                // Weak references keep the snapshot from holding the view and window alive; a
                // failure is logged, not rethrown.
                try { PendingTaskQueue.generateSnapshot(queue, WeakReference(root), WeakReference(window)) } catch (t: Throwable) {
                    ErrorLogs.logFailure("Session Replay generateSnapshot failed: ", t, '.', queue.config.logger)
                }
            }
            3 -> {
                val view = target as View; val entry = arg1 as ViewListeners; val queue = arg2 as PendingTaskQueue
                // A view that fails ViewChecks is left alone, and listeners are removed only while
                // the view is attached.
                if (!ViewChecks.isValid(view)) return
                try {
                    if (view.isAttachedToWindow) {
                        view.viewTreeObserver?.removeOnDrawListener(entry.drawListener)
                        view.viewTreeObserver?.removeOnGlobalLayoutListener(entry.layoutListener)
                    }
                } catch (t: Throwable) {
                    ErrorLogs.logFailure("Removing the viewTreeObserver failed: ", t, '.', queue.config.logger)
                }
            }
            4 -> {
                val cmd = target as List<String>; val entry = arg1 as ConsoleCapture; val writer = arg2 as CaptureClient
                // Declared outside the try so the catch can still destroy the process.
                var proc: Process? = null
                // Runs the command and forwards each output line as a console plugin event while capturing is on.
                try {
                    // The list becomes the argument array for exec, so the command is not run
                    // through a shell.
                    proc = Runtime.getRuntime().exec(cmd.toTypedArray())
                    val reader = BufferedReader(InputStreamReader(proc.inputStream, Charsets.UTF_8), 8192)
                    reader.use { r ->
                        entry.capturing = true
                        var ln: String? = null
                        // The loop ends at end of stream, when readLine gives null, or as soon as
                        // entry.capturing is set to false.
                        do {
                            // A failing read ends the capture through the outer catch.
                            ln = r.readLine()
                            try {
                                // A failure while handling one line is swallowed, so capture
                                // continues with the next line.
                                val client = entry.client
                                // Empty lines and lines mentioning PostHog or StrictMode are
                                // dropped, as is every line while the client is missing or
                                // disabled.
                                if (client != null && client.isEnabled() && !ln.isNullOrEmpty() && !ln.contains("PostHog") && !ln.contains("StrictMode")) {
                                    val log = LogLineParser().parse(ln)
                                    if (log != null) {
                                        val dataMap = LinkedHashMap<String, Any>()
                                        dataMap["level"] = log.first.toString()
                                        // A one-element list: tag " Net " and message "ok " give
                                        // "Net: ok", and a missing part becomes an empty string.
                                        dataMap["payload"] = listOf((log.second?.trim() ?: "") + ": " + (log.third?.trim() ?: ""))
                                        // Uses the time parsed from the line and falls back to the
                                        // config clock when the line carries none.
                                        val ts = log.fourth?.time?.time ?: entry.config.clock.now()
                                        listOf(RRPluginEvent("rrweb/console@1", dataMap, ts)).capture(writer)
                                    }
                                }
                            } catch (_: Throwable) {}
                        } while (ln != null && entry.capturing)
                    }
                    // The process is destroyed both after a normal end and in the catch below.
                    proc.destroy()
                } catch (_: Throwable) { proc?.destroy() }
            }
            // From this kind on, the three values are only handed, in order, to a single static
            // method.
            5 -> (target as TextPairHandler).handle(arg1 as String, arg2 as String)
            6 -> com.sigmob.sdk.base.network.e.i(target as com.sigmob.sdk.base.network.e.a_2, arg1 as java.lang.Exception, arg2 as java.io.File)
            7 -> com.sigmob.sdk.base.network.e.f(target as com.sigmob.sdk.base.network.e, arg1 as String, arg2 as com.sigmob.sdk.base.network.e.b_2)
            8 -> com.sigmob.sdk.base.views.c.a(target as com.sigmob.sdk.base.views.c, arg1 as android.graphics.Bitmap, arg2 as String)
            9 -> com.sigmob.sdk.mraid.a_2.c(target as com.sigmob.sdk.mraid.a_2, arg1 as String, arg2 as com.sigmob.sdk.mraid.c)
            10 -> com.sigmob.sdk.nativead.b_2.b(target as com.sigmob.sdk.nativead.b_2, arg1 as com.sigmob.sdk.base.models.rtb.BidResponse, arg2 as android.content.Context)
            11 -> com.sigmob.sdk.base.db.a_2.c(target as android.database.sqlite.SQLiteDatabase, arg1 as com.czhj.sdk.common.Database.SQLiteBuider.Insert, arg2 as com.sigmob.sdk.base.db.a_2.a_3)
            12 -> io.rong.imlib.navigation.NavigationClient.b(target as io.rong.imlib.navigation.NavigationClient, arg1 as String, arg2 as String)
            else -> io.rong.rtslog.RtsLogUploadManager.a(target as io.rong.rtslog.RtsLogUploadManager, arg1 as java.io.File, arg2 as java.util.concurrent.CountDownLatch)
        }
    }
}
