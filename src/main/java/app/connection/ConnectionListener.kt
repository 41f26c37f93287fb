package app.connection

import java.io.IOException
import java.net.InetAddress
import java.net.Proxy
import java.net.Socket

import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Route

/**
 * What the connection layer tells the call it works for while it finds, connects and hands
 * over a connection (twin of K3.i_2). Each event member is named after the event it stands for.
 */
interface ConnectionListener {
    /** A plan starts connecting; [RealCall.cancel] must be able to stop it. */
    fun onPlanStarted(connectPlan: ConnectPlan)

    /** The plan is done connecting (either way). */
    fun onPlanDone(connectPlan: ConnectPlan)

    /** The TLS handshake finished. */
    fun onSecureConnectEnd(handshake: Handshake?)

    /** Proxy selection starts for [url]. */
    fun onProxySelectStart(url: HttpUrl)

    /** DNS gave [ips] for [socketHost]. */
    fun onDnsEnd(socketHost: String, ips: List<InetAddress>)

    /** Proxy selection gave [proxies] for [url]. */
    fun onProxySelectEnd(url: HttpUrl, proxies: List<Proxy>)

    /** The call let go of [connection]. */
    fun onConnectionReleased(connection: RealConnection)

    /** The TLS handshake starts. */
    fun onSecureConnectStart()

    /** DNS lookup of [socketHost] starts. */
    fun onDnsStart(socketHost: String)

    /** Detaches the call from its connection; returns the socket to close if the connection is now idle and unwanted. */
    fun releaseConnectionNoEvents(): Socket?

    /** A new connection is up, for the pool's listener. */
    fun onPoolConnectEnd(connection: Connection, route: Route)

    /** [route] connected, so it is no longer a failed route. */
    fun onRouteSuccess(route: Route)

    /** Connecting [route] failed. */
    fun onConnectFailed(route: Route, e: IOException)

    /** A TCP connect to [route] starts. */
    fun onConnectStart(route: Route)

    /** The connect to [route] ended with [protocol]. */
    fun onConnectEnd(route: Route, protocol: Protocol?)

    /** Connection-level events, for the pool's listener: a call took [connection]. */
    fun onPoolConnectionAcquired(connection: RealConnection)

    /** A call let go of [connection]. */
    fun onPoolConnectionReleased(connection: RealConnection)

    /** The call takes [connection] (no events). */
    fun acquireConnectionNoEvents(connection: RealConnection)

    /** [connection] was closed. */
    fun onPoolConnectionClosed(connection: RealConnection)

    /** The call now holds [connection]. */
    fun onConnectionAcquired(connection: Connection)

    /** [connection] takes no new exchanges. */
    fun noNewExchanges(connection: RealConnection)

    /** The call's connection, if it has one. */
    fun candidateConnection(): RealConnection?

    /** True when a pooled connection must be checked thoroughly before reuse. */
    fun doExtensiveHealthChecks(): Boolean

    fun isCanceled(): Boolean
}
