package app.connection

import java.io.IOException
import java.io.InterruptedIOException
import java.net.Socket
import java.util.concurrent.TimeUnit

import okhttp3.Address
import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Route
import okhttp3.internal.concurrent.TaskRunner
import okhttp3.internal.connection.BufferedSocket
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Http2Stream
import okhttp3.internal.http2.Settings
import okhttp3.internal.http2.StreamResetException
import okio.asOkioSocket
import okio.buffer

import app.http2.Http2Connection

/**
 * A connected socket (TLS done) that carries HTTP/1.1 exchanges one at a time, or HTTP/2
 * streams through okhttp's [Http2Connection]. Lock it to read or change [calls] and
 * [noNewExchanges].
 */
class RealConnection(
    private val route: Route,
    private val rawSocket: Socket,
    /** The socket the application speaks over: TLS on top of [rawSocket], or [rawSocket]. */
    val socket: Socket,
    private val handshake: Handshake?,
    private val protocol: Protocol,
    /** Buffered source and sink over [socket]. */
    val streams: BufferedSocket,
    private val pingIntervalMillis: Int
) : okhttp3.internal.http2.Http2Connection.Listener(), Connection {
    var http2Connection: Http2Connection? = null
        private set

    /** The calls using this connection. */
    val calls = mutableListOf<CallReference>()

    /** Set once this connection must not take more exchanges; it closes when idle. */
    var noNewExchanges = false

    /** When [calls] last became empty. */
    var idleAtNs = Long.MAX_VALUE

    private var allocationLimit = 1

    val isMultiplexed: Boolean
        get() = http2Connection != null

    /** Starts the HTTP/2 reader when the protocol says so. */
    fun start() {
        if (protocol != Protocol.HTTP_2 && protocol != Protocol.H2_PRIOR_KNOWLEDGE) return
        socket.soTimeout = 0 // HTTP/2 times each stream instead.
        val connection = okhttp3.internal.http2.Http2Connection.Builder(true, TaskRunner.INSTANCE)
            .socket(streams, route.address.url.host)
            .listener(this)
            .pingIntervalMillis(pingIntervalMillis)
            .build()
        http2Connection = connection
        allocationLimit = connection.peerSettings.getMaxConcurrentStreams()
        connection.start()
    }

    /** True if this connection can carry one more exchange to [address]. */
    fun isEligible(address: Address): Boolean =
        calls.size < allocationLimit && !noNewExchanges && address == route.address

    /** True if the socket still looks open; [doExtensiveChecks] also probes an idle HTTP/1 socket. */
    fun isHealthy(doExtensiveChecks: Boolean): Boolean {
        val now = System.nanoTime()
        if (rawSocket.isClosed || socket.isClosed || socket.isInputShutdown || socket.isOutputShutdown) {
            return false
        }
        http2Connection?.let { return it.isHealthy(now) }
        if (!doExtensiveChecks || now - synchronized(this) { idleAtNs } < TimeUnit.SECONDS.toNanos(10)) {
            return true
        }
        // A peer that closed the idle socket reads as end of stream; a read timeout means alive.
        val readTimeout = socket.soTimeout
        return try {
            socket.soTimeout = 1
            !streams.source.exhausted()
        } catch (_: InterruptedIOException) {
            true
        } catch (_: IOException) {
            false
        } finally {
            socket.soTimeout = readTimeout
        }
    }

    fun noNewExchanges() {
        synchronized(this) { noNewExchanges = true }
    }

    /** A failure of an exchange on this connection: keep HTTP/2 for a single reset stream, else retire it. */
    fun trackFailure(e: IOException) {
        synchronized(this) {
            if (!isMultiplexed || e !is StreamResetException) noNewExchanges = true
        }
    }

    /** Closes the raw socket, which fails anything in flight on it. */
    fun cancel() = rawSocket.closeQuietly()

    override fun onStream(stream: Http2Stream) = stream.close(ErrorCode.REFUSED_STREAM, null)

    override fun onSettings(connection: Http2Connection, settings: Settings) {
        synchronized(this) { allocationLimit = settings.getMaxConcurrentStreams() }
    }

    override fun route(): Route = route

    override fun socket(): Socket = socket

    override fun handshake(): Handshake? = handshake

    override fun protocol(): Protocol = protocol

    override fun toString() = "Connection{${route.address.url.host}:${route.address.url.port}, $protocol}"
}

/** Buffered okio streams over a connected socket. */
internal fun Socket.bufferedSocket(): BufferedSocket {
    val socket = asOkioSocket()
    return object : BufferedSocket {
        override val source = socket.source.buffer()
        override val sink = socket.sink.buffer()
        override fun cancel() = socket.cancel()
    }
}
