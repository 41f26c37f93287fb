/*
 * Holds a kind and up to three untyped arguments, and invoke casts the arguments for that kind and
 * runs its job. Kind 0 and the fallback branch clean a certificate chain through the pinner's
 * chain cleaner, which they reach by reflection. Kind 1 hands a view and window to the queue's
 * executor, and kind 2 delivers a channel result at most once per shared flag.
 */
package app.connection

import android.view.View
import android.view.Window

import com.galnorex.game.ren.xing_liao.MainActivity

import io.flutter.plugin.common.MethodChannel

import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Address
import okhttp3.CertificatePinner
import okhttp3.Handshake
import okhttp3.internal.tls.CertificateChainCleaner

import java.security.cert.Certificate
import java.security.cert.X509Certificate

import app.channel.ResultTask
import replay.PendingTaskQueue

class DeferredTask(
    val kind: Int,
    val first: Any?,
    val second: Any?,
    val third: Any?,
) : () -> Any? {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
                val pinner = first as CertificatePinner
                val unverifiedHandshake = second as Handshake
                val address = third as Address
                // Kind 0 needs the pinner to have a chain cleaner, and a null one throws
                // NullPointerException. The fallback branch instead keeps the certificates as
                // given.
                val certificateChainCleaner = chainCleaner(pinner)!!
                val cleanedPeerCertificates =
                    certificateChainCleaner.clean(
                        chain = unverifiedHandshake.peerCertificates,
                        hostname = address.url.host,
                    )
                cleanedPeerCertificates
            }
            1 -> {
                val integration = first as PendingTaskQueue
                val view = second as View
                val window = third as Window
                // The job is submitted only when the queue is enabled and its SDK name is not the
                // Flutter one, and it runs later on the executor, not here.
                if (integration.enabled && integration.config.sdkName != "posthog-flutter") {
                    integration.executor.submit(app.alive.DeferredTask(2, integration, view, window))
                }
                Unit
            }
            2 -> {
                val done = first as AtomicBoolean
                val activity = second as MainActivity
                val result = third as MethodChannel.Result
                // compareAndSet lets only the first run post the result, so repeated invocations
                // sharing this flag never reply to the channel twice.
                if (done.compareAndSet(false, true)) {
                    activity.runOnUiThread(ResultTask(1, result))
                }
                Unit
            }
            else -> {
                val pinner = first as CertificatePinner
                val peerCertificates = second as List<*>
                val hostname = third as String
                (chainCleaner(pinner)?.clean(peerCertificates as List<Certificate>, hostname) ?: peerCertificates).map { it as X509Certificate }
            }
        }
    }
}

/** The pinner's chain cleaner; okhttp keeps the getter internal, so it is read through its JVM name. */
private fun chainCleaner(pinner: CertificatePinner): CertificateChainCleaner? =
    pinner.javaClass.getMethod("getCertificateChainCleaner\$okhttp").invoke(pinner) as CertificateChainCleaner?
