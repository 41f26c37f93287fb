/*
 * Takes one route through steps that must run in order: connectTcp leaves an open socket in
 * rawSocket, connectTlsEtc layers TLS on it, picks the protocol and builds the RealConnection, and
 * handleSuccess gives that connection to the call and the pool. Both connect steps report
 * onPlanStarted and onPlanDone around their work, and turn an IOException into a ConnectResult
 * holding the error.
 */
package app.connection

import java.io.IOException
import java.net.ConnectException
import java.net.Proxy
import java.net.Socket
import java.net.UnknownServiceException
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSocket

import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Route
import okhttp3.internal.platform.Platform

import K3.RoutePlan

/**
 * Connects one [route]: TCP ([connectTcp]), then TLS and ALPN when the address is HTTPS ([connectTlsEtc]), then
 * hands the new connection to the pool and the call ([handleSuccess]). Events go to [user]. HTTPS through
 * an HTTP proxy (a CONNECT tunnel) is not supported.
 */
class ConnectPlan(
    private val call: RealCall,
    private val user: ConnectionListener,
    private val pool: RealConnectionPool,
    val route: Route,
    private val connectTimeoutMillis: Int,
    private val readTimeoutMillis: Int
) : RoutePlan {
    @Volatile private var canceled = false
    private var rawSocket: Socket? = null
    private var handshake: Handshake? = null
    private var protocol: Protocol? = null
    private var connection: RealConnection? = null

    override fun isReady(): Boolean = protocol != null

    /** Opens the socket to the route's address (or its proxy). */
    override fun connectTcp(): ConnectResult {
        // This check is before the try, so a second call throws IllegalStateException with no
        // listener events.
        check(rawSocket == null) { "TCP already connected" }
        user.onPlanStarted(this)
        var success = false
        try {
            user.onConnectStart(route)
            val proxy = route.proxy
            val socket = when (proxy.type()) {
                // Direct and HTTP-proxy routes use the address's socket factory, while SOCKS
                // routes get a JDK Socket that goes through the proxy itself.
                Proxy.Type.DIRECT, Proxy.Type.HTTP -> route.address.socketFactory.createSocket()!!
                else -> Socket(proxy)
            }
            rawSocket = socket
            // rawSocket is set before the flag is read, so an earlier cancel is seen here and a
            // later one finds the socket to close.
            if (canceled) throw IOException("canceled")
            // Set before connecting, so it also bounds later reads on this socket, the TLS
            // handshake included.
            socket.soTimeout = readTimeoutMillis
            try {
                Platform.get().connectSocket(socket, route.socketAddress, connectTimeoutMillis)
            } catch (e: ConnectException) {
                throw ConnectException("Failed to connect to ${route.socketAddress}").apply { initCause(e) }
            }
            success = true
            return ConnectResult(this)
        } catch (e: IOException) {
            user.onConnectFailed(route, e)
            return ConnectResult(this, throwable = e)
        } finally {
            user.onPlanDone(this)
            // On success the socket stays open for connectTlsEtc.
            if (!success) rawSocket?.closeQuietly()
        }
    }

    /** TLS for HTTPS, then the connection (HTTP/2 starts here). */
    override fun connectTlsEtc(): ConnectResult {
        val rawSocket = checkNotNull(rawSocket) { "TCP not connected" }
        check(!isReady()) { "already connected" }
        val address = route.address
        user.onPlanStarted(this)
        var socket = rawSocket
        var success = false
        try {
            // This is an IOException subtype, so it ends as a failed result with the socket
            // closed.
            if (route.requiresTunnel()) {
                throw UnknownServiceException("HTTPS through an HTTP proxy is not supported")
            }
            val sslSocketFactory = address.sslSocketFactory
            if (sslSocketFactory != null) {
                user.onSecureConnectStart()
                // autoClose is true, so closing the TLS socket also closes the raw one; the URL's
                // host and port are handed to the TLS layer.
                val sslSocket = sslSocketFactory.createSocket(
                    rawSocket, address.url.host, address.url.port, true
                ) as SSLSocket
                socket = sslSocket
                connectTls(sslSocket)
                user.onSecureConnectEnd(handshake)
            } else {
                // Cleartext has no handshake; for example, protocols [HTTP_1_1, HTTP_2] give
                // HTTP_1_1, while a list containing H2_PRIOR_KNOWLEDGE gives that.
                protocol = if (Protocol.H2_PRIOR_KNOWLEDGE in address.protocols) {
                    Protocol.H2_PRIOR_KNOWLEDGE
                } else {
                    Protocol.HTTP_1_1
                }
            }
            val connection = RealConnection(
                route, rawSocket, socket, handshake, protocol!!, socket.bufferedSocket(),
                call.client.pingIntervalMillis
            )
            this.connection = connection
            connection.start()
            user.onConnectEnd(route, protocol)
            success = true
            return ConnectResult(this)
        } catch (e: IOException) {
            user.onConnectFailed(route, e)
            return ConnectResult(this, throwable = e)
        } finally {
            user.onPlanDone(this)
            if (!success) {
                socket.closeQuietly()
                rawSocket.closeQuietly()
            }
        }
    }

    private fun connectTls(sslSocket: SSLSocket) {
        val address = route.address
        val host = address.url.host
        // The first compatible spec in the address's list wins, so that list's order is the
        // preference.
        val spec = address.connectionSpecs.firstOrNull { it.isCompatible(sslSocket) }
            ?: throw UnknownServiceException(
                "Unable to find acceptable protocols. modes=${address.connectionSpecs}, " +
                    "supported protocols=${sslSocket.enabledProtocols.contentToString()}"
            )
        // Keep only the TLS versions and cipher suites the spec allows (null = all).
        spec.tlsVersions?.let { versions ->
            sslSocket.enabledProtocols = sslSocket.enabledProtocols
                .filter { name -> versions.any { it.javaName == name } }.toTypedArray()
        }
        // Filtering keeps the socket's own order: enabled TLSv1.1, TLSv1.2, TLSv1.3 under a spec
        // of TLS 1.2 and 1.3 leaves TLSv1.2, TLSv1.3, and cipher suites are cut the same way.
        spec.cipherSuites?.let { suites ->
            sslSocket.enabledCipherSuites = sslSocket.enabledCipherSuites
                .filter { name -> suites.any { it.javaName == name } }.toTypedArray()
        }
        val platform = Platform.get()
        try {
            // SNI and ALPN have to be configured before the handshake begins.
            if (spec.supportsTlsExtensions) platform.configureTlsExtensions(sslSocket, host, address.protocols)
            sslSocket.startHandshake()
            val session = sslSocket.session
            val handshake = Handshake.run { session.handshake() }
            // handshake is stored only after the hostname and pin checks pass, so a rejected peer
            // leaves it null.
            if (!address.hostnameVerifier!!.verify(host, session)) {
                throw SSLPeerUnverifiedException("Hostname $host not verified: ${handshake.peerCertificates}")
            }
            address.certificatePinner!!.check(host, handshake.peerCertificates)
            this.handshake = handshake
            val selected = if (spec.supportsTlsExtensions) platform.getSelectedProtocol(sslSocket) else null
            // No ALPN answer, or no TLS extensions, means HTTP/1.1.
            protocol = if (selected != null) Protocol.get(selected) else Protocol.HTTP_1_1
        } finally {
            platform.afterHandshake(sslSocket)
        }
    }

    /** The route is good again; the connection goes to the pool and the call. */
    override fun handleSuccess(): RealConnection {
        val connection = checkNotNull(connection) { "not connected" }
        user.onRouteSuccess(route)
        user.onPoolConnectEnd(connection, route)
        // The call takes the connection under its monitor before the pool holds it.
        synchronized(connection) { user.acquireConnectionNoEvents(connection) }
        pool.put(connection)
        user.onConnectionAcquired(connection)
        return connection
    }

    /** No fallback plan (no TLS downgrade). */
    override fun retry(): RoutePlan? = null

    override fun cancel() {
        canceled = true
        // Closing the raw socket from another thread makes a blocked connect or TLS read on it
        // fail.
        rawSocket?.closeQuietly()
    }
}
