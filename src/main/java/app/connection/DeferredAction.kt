/*
 * Packs many small deferred jobs into one function object. The constructor stores a payload and an
 * integer kind, and invoke casts the payload to the type that kind expects, runs the matching job
 * and returns its result or Unit. Callers must pair each kind with the right payload type, since a
 * mismatch only fails at invoke time with ClassCastException. Any kind not matched, including
 * negative ones and those above 16, falls through to the share-provider branch.
 */
package app.connection

import android.content.Context

import androidx.activity.result.ActivityResultCallerLauncher

import com.galnorex.game.ren.xing_liao.MainActivity
import com.posthog.surveys.PostHogSurveysDelegate

import java.io.Closeable
import java.io.IOException
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

import kotlin.jvm.internal.Ref
import kotlin.time.AbstractLongTimeSource

import okhttp3.Handshake

import ad.bridge.ActivityActionRunnable
import app.alive.Closeables
import app.analytics.Connection
import app.analytics.SurveyApi
import app.http2.Http2Connection
import app.loop.TaskLoop
import app.network.HttpApi
import app.network.ViewHolder
import app.plugin.PluginState
import app.plugin.PluginStateHolder
import app.share.ShareHost
import app.surveys.SurveyHolder
import app.ws.Call
import app.ws.WebSocketStreams

class DeferredAction(
    val payload: Any?,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            // Kind 0 returns the handshake's peer certificates cast to X509Certificate, and any
            // other certificate type throws ClassCastException.
            0 -> (payload as Handshake).peerCertificates.map { it as X509Certificate }
            1 -> (payload as SurveyApi).create()
            2 -> ViewHolder(payload as Connection)
            3 -> {
                val connection = payload as Http2Connection
                // 向管道出口写数据; an IOException fails the connection with PROTOCOL_ERROR.
                connection.writePing(false, 2, 0)
                Unit
            }
            4 -> {
                val holder = payload as SurveyHolder
                val config = holder.config
                // Kind 4 looks up the Compose surveys delegate by class name so the app still runs
                // without that module. Any Throwable, such as a missing class or constructor, is
                // logged and yields null.
                val delegate =
                    try {
                        val delegateClass =
                            Class.forName("com.posthog.android.surveys.compose.PostHogSurveysComposeDelegate")
                        (delegateClass.getConstructor(Context::class.java).newInstance(holder.context) as PostHogSurveysDelegate)
                            .also {
                                config.logger.log("Surveys: auto-discovered Compose UI delegate.")
                            }
                    } catch (e: Throwable) {
                        config.logger.log("Surveys: Compose UI module not found, using default delegate: $e")
                        null
                    }
                delegate
            }
            // Kind 5 builds a new client from the API's client that does not retry after a
            // connection failure, and the API's own client keeps its settings.
            5 -> (payload as HttpApi).client.newBuilder().retryOnConnectionFailure(false).build()
            6 -> {
                Closeables.close(payload as WebSocketStreams)
                Unit
            }
            7 -> {
                // Kind 7 closes whatever the ref holds, which may be null, and an element that is
                // not Closeable throws ClassCastException.
                Closeables.close((payload as Ref.ObjectRef<*>).element as Closeable?)
                Unit
            }
            8 -> {
                (payload as Call).cancel()
                Unit
            }
            9 -> {
                val loop = payload as TaskLoop
                // Kind 9 starts the loop's thread only while the loop is flagged running, and does
                // nothing if no thread is set.
                if (loop.running) {
                    loop.thread?.start()
                }
                Unit
            }
            10 -> ActivityResultCallerLauncher.a(payload as ActivityResultCallerLauncher)
            11 -> {
                val activity = payload as MainActivity
                // Kind 11 posts the runnable to the UI thread and returns at once, without waiting
                // for it to run.
                activity.runOnUiThread(ActivityActionRunnable(activity, 1))
                Unit
            }
            // Kinds 12 and 15 called library internals that no public API reaches.
            12, 15 -> throw UnsupportedOperationException("DeferredAction kind $kind")
            // Kind 13 calls the private read method of AbstractLongTimeSource on the payload by
            // reflection. The payload must be such a time source, and an exception inside read
            // arrives wrapped in InvocationTargetException.
            13 -> AbstractLongTimeSource::class.java.getDeclaredMethod("read").apply { isAccessible = true }.invoke(payload)
            // Kind 14 runs the payload function and turns a failed peer verification into an empty
            // list, while other exceptions propagate.
            14 -> try { (payload as () -> Any?)() } catch (_: SSLPeerUnverifiedException) { emptyList<Any>() }
            16 -> PluginStateHolder(payload as PluginState)
            else -> {
                val host = payload as ShareHost
                // The host's context is used when no activity is attached, and its package name
                // gets the provider suffix, so package a.b gives a.b.flutter.share_provider.
                val context: Context = host.activity ?: host.context
                context.packageName + ".flutter.share_provider"
            }
        }
    }
}
