/*
 * Carries one request and response over a codec: each step fires its EventListener events, and an
 * IOException is marked on the connection before it is rethrown. The body streams count bytes,
 * hold bodies to their declared length, and call bodyComplete at most once; it fires the end or
 * failure events and hands the outcome to call.messageDone.
 */
package app.connection

import java.io.IOException
import java.net.ProtocolException

import okhttp3.EventListener
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.RealResponseBody
import okio.Buffer
import okio.ForwardingSink
import okio.ForwardingSource
import okio.Sink
import okio.Source
import okio.buffer

import app.http.ExchangeCodec

/**
 * One request and its response on a connection: wraps [codec] with the call's events and
 * tells the call when each body is done, so the connection can be released.
 */
class Exchange(
    val call: RealCall,
    val eventListener: EventListener,
    val finder: ExchangeFinder,
    private val codec: ExchangeCodec
) {
    val connection: RealConnection
        get() = codec.connection

    /**
     * Request-side steps go through failing, so an IOException also fires requestFailed and marks
     * the connection.
     */
    fun writeRequestHeaders(request: Request) = failing(request = true) {
        eventListener.requestHeadersStart(call)
        codec.writeRequestHeaders(request)
        eventListener.requestHeadersEnd(call, request)
    }

    /**
     * A contentLength of -1 means unknown, and the sink then enforces no length; the returned
     * ConnectionSink reports the body's end or failure.
     */
    fun createRequestBody(request: Request): Sink {
        val contentLength = request.body!!.contentLength()
        eventListener.requestBodyStart(call)
        return ConnectionSink(this, codec.createRequestBody(request, contentLength), contentLength)
    }

    fun flushRequest() = failing(request = true) { codec.flushRequest() }

    fun finishRequest() = failing(request = true) { codec.finishRequest() }

    fun responseHeadersStart() = eventListener.responseHeadersStart(call)

    /** The response's status and headers, or null for an interim 100 when [expectContinue]. */
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder? =
        failing(request = false) { codec.readResponseHeaders(expectContinue) }

    fun responseHeadersEnd(response: Response) = eventListener.responseHeadersEnd(call, response)

    /**
     * The codec gives the length (-1 when unknown); responseBodyStart waits for the first read or
     * for completion.
     */
    fun openResponseBody(response: Response): ResponseBody = failing(request = false) {
        val contentLength = codec.reportedContentLength(response)
        val source = ConnectionSource(this, codec.openResponseBodySource(response), contentLength)
        RealResponseBody(response.header("Content-Type"), contentLength, source.buffer())
    }

    /** The request has no body: that half of the exchange is done. */
    fun noRequestBody() {
        call.messageDone(this, requestDone = true, responseDone = false, e = null)
    }

    fun noNewExchangesOnConnection() = connection.noNewExchanges()

    /**
     * This only stops the codec; unlike detachWithViolence, it does not call messageDone.
     */
    fun cancel() = codec.cancel()

    /** Drops the exchange at once, with both bodies counted as done. */
    fun detachWithViolence() {
        codec.cancel()
        call.messageDone(this, requestDone = true, responseDone = true, e = null)
    }

    /** A body finished after [bytesRead] bytes, or failed with [e]; returns the error to throw. */
    fun <E : IOException?> bodyComplete(
        bytesRead: Long,
        responseDone: Boolean,
        requestDone: Boolean,
        e: E
    ): E {
        // The failure is marked on the connection first, then events fire for whichever half
        // finished; for example, a clean response end after 512 bytes fires responseBodyEnd(call,
        // 512).
        if (e != null) connection.trackFailure(e)
        if (requestDone) {
            if (e != null) eventListener.requestFailed(call, e) else eventListener.requestBodyEnd(call, bytesRead)
        }
        if (responseDone) {
            if (e != null) eventListener.responseFailed(call, e) else eventListener.responseBodyEnd(call, bytesRead)
        }
        // The flags are passed by name because messageDone orders them the other way; on failure
        // the body streams throw this return value.
        return call.messageDone(this, requestDone, responseDone, e)
    }

    /**
     * Inline wrapper: only IOExceptions are reported and marked before being rethrown unchanged,
     * and other exceptions pass through with no events.
     */
    private inline fun <T> failing(request: Boolean, block: () -> T): T = try {
        block()
    } catch (e: IOException) {
        if (request) eventListener.requestFailed(call, e) else eventListener.responseFailed(call, e)
        connection.trackFailure(e)
        throw e
    }
}

/**
 * A request body sink that counts bytes, holds the body to [contentLength] (-1 = unknown) and
 * tells [exchange] when the body is done or failed.
 */
class ConnectionSink(
    private val exchange: Exchange,
    delegate: Sink,
    private val contentLength: Long
) : ForwardingSink(delegate) {
    private var completed = false
    private var bytesReceived = 0L
    private var closed = false

    override fun write(source: Buffer, byteCount: Long) {
        check(!closed) { "closed" }
        // Checked before writing: with contentLength 10 and 6 bytes received, writing 5 gives 11
        // and throws before anything reaches the delegate, without telling the exchange.
        if (contentLength != -1L && bytesReceived + byteCount > contentLength) {
            throw ProtocolException("expected $contentLength bytes but received ${bytesReceived + byteCount}")
        }
        try {
            super.write(source, byteCount)
            bytesReceived += byteCount
        } catch (e: IOException) {
            // complete reports the failure once and returns what the exchange gives back, and that
            // is thrown.
            throw complete(e)
        }
    }

    override fun flush() {
        try {
            super.flush()
        } catch (e: IOException) {
            throw complete(e)
        }
    }

    override fun close() {
        if (closed) return
        closed = true
        // closed is already set, so a short body, such as 7 of 10 bytes, throws once; later closes
        // return quietly, and the exchange is not told.
        if (contentLength != -1L && bytesReceived != contentLength) throw ProtocolException("unexpected end of stream")
        try {
            super.close()
            complete(null)
        } catch (e: IOException) {
            throw complete(e)
        }
    }

    private fun <E : IOException?> complete(e: E): E {
        if (completed) return e
        completed = true
        return exchange.bodyComplete(bytesReceived, responseDone = false, requestDone = true, e = e)
    }
}

/**
 * A response body source that counts bytes, holds the body to [contentLength] (-1 = unknown)
 * and tells [exchange] when the body is done or failed.
 */
class ConnectionSource(
    private val exchange: Exchange,
    delegate: Source,
    private val contentLength: Long
) : ForwardingSource(delegate) {
    private var bytesReceived = 0L
    private var invokeStartEvent = true
    private var completed = false
    private var closed = false

    init {
        // An empty body is done at once, so the exchange hears of it even if nothing ever reads
        // it.
        if (contentLength == 0L) complete(null)
    }

    override fun read(sink: Buffer, byteCount: Long): Long {
        check(!closed) { "closed" }
        try {
            val read = delegate.read(sink, byteCount)
            // The start event follows the first delegate read, even one at end of stream.
            if (invokeStartEvent) {
                invokeStartEvent = false
                exchange.eventListener.responseBodyStart(exchange.call)
            }
            if (read == -1L) {
                complete(null)
                return -1L
            }
            val total = bytesReceived + read
            // This is inside the try, so an overflow is also reported: with contentLength 100 and
            // 90 bytes so far, a read of 20 gives 110 and throws ProtocolException.
            if (contentLength != -1L && total > contentLength) {
                throw ProtocolException("expected $contentLength bytes but received $total")
            }
            bytesReceived = total
            // Reaching the exact length completes without waiting for end of stream, for example
            // 90 plus 10 of 100.
            if (total == contentLength) complete(null)
            return read
        } catch (e: IOException) {
            throw complete(e)
        }
    }

    override fun close() {
        if (closed) return
        closed = true
        try {
            super.close()
            complete(null)
        } catch (e: IOException) {
            throw complete(e)
        }
    }

    private fun <E : IOException?> complete(e: E): E {
        if (completed) return e
        completed = true
        // A clean completion with no read yet still fires responseBodyStart, so listeners see a
        // start before the end; a failure does not fire it.
        if (e == null && invokeStartEvent) {
            invokeStartEvent = false
            exchange.eventListener.responseBodyStart(exchange.call)
        }
        return exchange.bodyComplete(bytesReceived, responseDone = true, requestDone = false, e = e)
    }
}
