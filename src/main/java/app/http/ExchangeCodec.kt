package app.http

import okhttp3.Request
import okhttp3.Response
import okio.Sink
import okio.Source

import app.connection.RealConnection

/** Writes one request and reads its response in one protocol's framing. */
interface ExchangeCodec {
    /** The connection this codec speaks over. */
    val connection: RealConnection

    /** A sink for the request body; [contentLength] is -1 when unknown. */
    fun createRequestBody(request: Request, contentLength: Long): Sink

    fun writeRequestHeaders(request: Request)

    fun flushRequest()

    /** The request is fully written. */
    fun finishRequest()

    /** Status and headers of the response, or null for an interim 100 when [expectContinue]. */
    fun readResponseHeaders(expectContinue: Boolean): Response.Builder?

    /** The body length the response declares: 0 for none, -1 when unknown. */
    fun reportedContentLength(response: Response): Long

    fun openResponseBodySource(response: Response): Source

    /** Stops the exchange (and, for HTTP/1, the connection). */
    fun cancel()
}
