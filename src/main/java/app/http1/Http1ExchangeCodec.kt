/*
 * Drives one HTTP/1.1 exchange through a fixed sequence of states kept in state.
 * writeRequestHeaders moves it from 0 to 1, creating a body sink moves it to 2 and closing that
 * sink to 3, a final status line moves it to 4, opening the body source to 5, and reaching or
 * abandoning the body's end to 6. Each step checks the state it expects and throws
 * IllegalStateException when called out of order. Request and response bytes share the buffered
 * streams, so fixed-length and chunked sources stop exactly at their body's end; a body left
 * unread, a failed read or a body ended by the peer closing retires the connection.
 */
package app.http1

import java.io.EOFException
import java.io.IOException
import java.net.ProtocolException

import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.connection.BufferedSocket
import okhttp3.internal.http.RequestLine
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http.promisesBody
import okhttp3.internal.http.receiveHeaders
import okhttp3.internal.http1.HeadersReader
import okio.Buffer
import okio.Sink
import okio.Source
import okio.Timeout

import app.connection.RealConnection
import app.http.ExchangeCodec

/**
 * HTTP/1.1 framing of one exchange over [streams]: request line and headers, then a body of
 * known length or chunked; the response body is fixed-length, chunked or read until the peer
 * closes. The steps must come in order (see the STATE_ values).
 */
class Http1ExchangeCodec(
    private val client: OkHttpClient?,
    override val connection: RealConnection,
    private val streams: BufferedSocket
) : ExchangeCodec {
    private var state = STATE_IDLE
    /**
     * Reads status lines, headers and chunk trailers from the same buffered source the body
     * sources read, so all of them consume bytes in wire order.
     */
    private val headersReader = HeadersReader(streams.source)

    /**
     * Chunked wins when both apply: Transfer-Encoding chunked with contentLength 10 still gives a
     * ChunkedSink. Either sink's init moves the state to 2; this method itself checks no state.
     */
    override fun createRequestBody(request: Request, contentLength: Long): Sink = when {
        "chunked".equals(request.header("Transfer-Encoding"), ignoreCase = true) -> ChunkedSink()
        contentLength != -1L -> KnownLengthSink()
        else -> throw IllegalStateException(
            "Cannot stream a request body without chunked encoding or a known content length!"
        )
    }

    /**
     * Closes the connection's raw socket, which fails this exchange's pending reads and writes.
     */
    override fun cancel() = connection.cancel()

    override fun writeRequestHeaders(request: Request) {
        check(state == STATE_IDLE) { "state: $state" }
        val sink = streams.sink
        // Nothing is flushed here; the bytes wait in the sink until flushRequest or finishRequest.
        sink.writeUtf8(RequestLine.get(request, connection.route().proxy.type())).writeUtf8("\r\n")
        val headers = request.headers
        for (i in 0 until headers.size) {
            // Example: a header Accept with value text/html goes out as the line "Accept:
            // text/html" followed by CRLF; names and values are written as given.
            sink.writeUtf8(headers.name(i)).writeUtf8(": ").writeUtf8(headers.value(i)).writeUtf8("\r\n")
        }
        sink.writeUtf8("\r\n")
        state = STATE_OPEN_REQUEST_BODY
    }

    override fun flushRequest() = streams.sink.flush()

    override fun finishRequest() = streams.sink.flush()

    override fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
        // State 1 covers a request without a body or one awaiting 100-continue, 2 a body sink
        // still open, and 3 a closed body or an earlier interim reply.
        check(state == STATE_OPEN_REQUEST_BODY || state == STATE_WRITING_REQUEST_BODY || state == STATE_READ_RESPONSE_HEADERS) {
            "state: $state"
        }
        try {
            val statusLine = StatusLine.parse(headersReader.readLine())
            val builder = Response.Builder()
                .protocol(statusLine.protocol)
                .code(statusLine.code)
                .message(statusLine.message)
                .headers(headersReader.readHeaders())
            // Example: with expectContinue, a 100 returns null and leaves the state for the body
            // sink; a 103 returns a builder and sets 3 so the next status line can be read; a 101
            // or 200 sets 4.
            return when {
                expectContinue && statusLine.code == 100 -> null
                statusLine.code in 100..199 && statusLine.code != 101 -> {
                    state = STATE_READ_RESPONSE_HEADERS
                    builder
                }
                else -> {
                    state = STATE_OPEN_RESPONSE_BODY
                    builder
                }
            }
        } catch (e: EOFException) {
            // EOF while reading the status line or headers means the peer closed before sending a
            // full response head; the message carries the redacted URL.
            throw IOException("unexpected end of stream on ${connection.route().address.url.redact()}", e)
        }
    }

    /**
     * Example: chunked gives -1 even when a Content-Length is present, and a missing or
     * unparseable Content-Length also gives -1.
     */
    override fun reportedContentLength(response: Response): Long = when {
        !response.promisesBody() -> 0L
        response.isChunked() -> -1L
        else -> response.contentLengthHeader()
    }

    override fun openResponseBodySource(response: Response): Source {
        check(state == STATE_OPEN_RESPONSE_BODY) { "state: $state" }
        state = STATE_READING_RESPONSE_BODY
        return when {
            !response.promisesBody() -> FixedLengthSource(0L)
            response.isChunked() -> ChunkedSource(response.request.url)
            response.contentLengthHeader() != -1L -> FixedLengthSource(response.contentLengthHeader())
            else -> {
                // The body ends when the peer closes, so the connection can't be used again.
                connection.noNewExchanges()
                UnknownLengthSource()
            }
        }
    }

    private fun Response.isChunked() = "chunked".equals(header("Transfer-Encoding"), ignoreCase = true)

    /**
     * Example: Content-Length "abc" gives -1, so a response that promises a body and isn't chunked
     * is then read until the peer closes.
     */
    private fun Response.contentLengthHeader() = header("Content-Length")?.toLongOrNull() ?: -1L

    /** A request body of a length the headers already gave. */
    private inner class KnownLengthSink : Sink {
        private var closed = false

        init {
            state = STATE_WRITING_REQUEST_BODY
        }

        override fun timeout(): Timeout = streams.sink.timeout()

        override fun write(source: Buffer, byteCount: Long) {
            check(!closed) { "closed" }
            streams.sink.write(source, byteCount)
        }

        override fun flush() {
            if (!closed) streams.sink.flush()
        }

        /**
         * Bytes went straight to the socket sink; closing writes nothing and leaves them for
         * finishRequest to flush.
         */
        override fun close() {
            if (closed) return
            closed = true
            state = STATE_READ_RESPONSE_HEADERS
        }
    }

    /** A request body in chunks, each with its length in hex, ended by a zero-length chunk. */
    private inner class ChunkedSink : Sink {
        private var closed = false

        init {
            state = STATE_WRITING_REQUEST_BODY
        }

        override fun timeout(): Timeout = streams.sink.timeout()

        override fun write(source: Buffer, byteCount: Long) {
            check(!closed) { "closed" }
            // A zero-length chunk would mark the body's end, so an empty write sends nothing.
            if (byteCount == 0L) return
            val sink = streams.sink
            // Example: a 26-byte write goes out as "1a", CRLF, the 26 bytes, then CRLF.
            sink.writeHexadecimalUnsignedLong(byteCount).writeUtf8("\r\n")
            sink.write(source, byteCount)
            sink.writeUtf8("\r\n")
        }

        @Synchronized
        override fun flush() {
            if (!closed) streams.sink.flush()
        }

        @Synchronized
        override fun close() {
            if (closed) return
            closed = true
            // The last chunk of size zero plus an empty trailer section; left for finishRequest to
            // flush.
            streams.sink.writeUtf8("0\r\n\r\n")
            state = STATE_READ_RESPONSE_HEADERS
        }
    }

    private abstract inner class AbstractSource : Source {
        protected var closed = false

        override fun timeout(): Timeout = streams.source.timeout()

        /**
         * A failed read retires the connection and ends the codec before the exception is passed
         * on.
         */
        override fun read(sink: Buffer, byteCount: Long): Long = try {
            streams.source.read(sink, byteCount)
        } catch (e: IOException) {
            connection.noNewExchanges()
            responseBodyComplete()
            throw e
        }

        /** The body was read to its end (or given up): the codec is done. */
        fun responseBodyComplete() {
            // A second call does nothing; from any state but 5 it throws.
            if (state == STATE_CLOSED) return
            check(state == STATE_READING_RESPONSE_BODY) { "state: $state" }
            state = STATE_CLOSED
        }

        /** Closed before the end: what is left can't be skipped, so the connection retires. */
        fun abandon() {
            connection.noNewExchanges()
            responseBodyComplete()
        }

        /**
         * Always throws, after retiring the connection, when the peer ends the stream inside a
         * body.
         */
        fun unexpectedEnd(): Nothing {
            abandon()
            throw ProtocolException("unexpected end of stream")
        }
    }

    private inner class FixedLengthSource(private var bytesRemaining: Long) : AbstractSource() {
        init {
            if (bytesRemaining == 0L) responseBodyComplete()
        }

        override fun read(sink: Buffer, byteCount: Long): Long {
            require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
            check(!closed) { "closed" }
            if (bytesRemaining == 0L) return -1L
            // Example: with 5 bytes left and byteCount 8192, at most 5 are read, so the bytes of
            // the next response stay in the buffer.
            val read = super.read(sink, minOf(bytesRemaining, byteCount))
            if (read == -1L) unexpectedEnd()
            bytesRemaining -= read
            if (bytesRemaining == 0L) responseBodyComplete()
            return read
        }

        override fun close() {
            if (closed) return
            // Bytes still on the wire would be read as the next response's head, so the connection
            // is retired.
            if (bytesRemaining != 0L) abandon()
            closed = true
        }
    }

    private inner class ChunkedSource(private val url: HttpUrl) : AbstractSource() {
        /**
         * NO_CHUNK_YET marks the first chunk, which has no CRLF before its size line; 0 marks a
         * chunk that is used up.
         */
        private var bytesRemainingInChunk = NO_CHUNK_YET
        private var hasMoreChunks = true

        override fun read(sink: Buffer, byteCount: Long): Long {
            require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
            check(!closed) { "closed" }
            if (!hasMoreChunks) return -1L
            if (bytesRemainingInChunk == 0L || bytesRemainingInChunk == NO_CHUNK_YET) {
                readChunkSize()
                if (!hasMoreChunks) return -1L
            }
            // Reads never cross the current chunk's end, leaving the size line of the next chunk
            // in the source.
            val read = super.read(sink, minOf(byteCount, bytesRemainingInChunk))
            if (read == -1L) unexpectedEnd()
            bytesRemainingInChunk -= read
            return read
        }

        private fun readChunkSize() {
            val source = streams.source
            // The CRLF that ends the previous chunk.
            if (bytesRemainingInChunk != NO_CHUNK_YET) source.readUtf8LineStrict()
            try {
                bytesRemainingInChunk = source.readHexadecimalUnsignedLong()
                val extensions = source.readUtf8LineStrict().trim()
                // Example: "1a;name=x" gives 26 with its extensions accepted; "1a x" is rejected;
                // sixteen f digits read as -1 in a signed Long and are rejected; a line with no
                // hex digits raises NumberFormatException.
                if (bytesRemainingInChunk < 0L || extensions.isNotEmpty() && !extensions.startsWith(";")) {
                    throw ProtocolException("expected chunk size and optional extensions but was \"$bytesRemainingInChunk$extensions\"")
                }
            } catch (e: NumberFormatException) {
                throw ProtocolException(e.message)
            }
            // A zero-size chunk ends the body: the trailer section follows it, and then the codec
            // is done.
            if (bytesRemainingInChunk == 0L) {
                hasMoreChunks = false
                // Trailers may set cookies, like headers do.
                client?.cookieJar?.receiveHeaders(url, headersReader.readHeaders())
                responseBodyComplete()
            }
        }

        override fun close() {
            if (closed) return
            // Closing before the zero-size chunk has been read retires the connection.
            if (hasMoreChunks) abandon()
            closed = true
        }
    }

    /** A body that ends when the peer closes the connection. */
    private inner class UnknownLengthSource : AbstractSource() {
        private var inputExhausted = false

        override fun read(sink: Buffer, byteCount: Long): Long {
            require(byteCount >= 0L) { "byteCount < 0: $byteCount" }
            check(!closed) { "closed" }
            if (inputExhausted) return -1L
            val read = super.read(sink, byteCount)
            // Here -1 is the normal end: the peer closed, which is why the connection was retired
            // when this source opened.
            if (read == -1L) {
                inputExhausted = true
                responseBodyComplete()
                return -1L
            }
            return read
        }

        override fun close() {
            if (closed) return
            // No retiring is needed here, since openResponseBodySource already retired the
            // connection for this body.
            if (!inputExhausted) responseBodyComplete()
            closed = true
        }
    }

    private companion object {
        const val NO_CHUNK_YET = -1L
        const val STATE_IDLE = 0
        const val STATE_OPEN_REQUEST_BODY = 1
        const val STATE_WRITING_REQUEST_BODY = 2
        const val STATE_READ_RESPONSE_HEADERS = 3
        const val STATE_OPEN_RESPONSE_BODY = 4
        const val STATE_READING_RESPONSE_BODY = 5
        const val STATE_CLOSED = 6
    }
}
