/*
 * Runs one request and response over a single HTTP/2 stream. writeRequestHeaders builds the header
 * list and opens the stream, so it must come first: createRequestBody, finishRequest and
 * openResponseBodySource reach that stream through `!!`. readResponseHeaders turns the stream's
 * header block back into a Response.Builder. cancel can run on another thread at any time, and the
 * volatile stream and canceled fields let it and header writing each see what the other did.
 */
package app.http2

import java.io.IOException
import java.net.ProtocolException
import java.util.Locale
import java.util.concurrent.TimeUnit

import okhttp3.Headers
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.RequestLine
import okhttp3.internal.http.StatusLine
import okhttp3.internal.http.promisesBody
import okhttp3.internal.http2.ErrorCode
import okhttp3.internal.http2.Header
import okhttp3.internal.http2.Http2Stream
import okio.Sink
import okio.Source

import app.connection.RealConnection
import app.http.ExchangeCodec
import app.http.RealInterceptorChain

/** One exchange as one stream of okhttp's [Http2Connection]. */
class Http2ExchangeCodec(
    client: OkHttpClient,
    override val connection: RealConnection,
    private val chain: RealInterceptorChain,
    private val http2Connection: Http2Connection
) : ExchangeCodec {
    @Volatile private var stream: Http2Stream? = null
    @Volatile private var canceled = false

    /**
     * Responses report H2_PRIOR_KNOWLEDGE if the client lists it, and HTTP_2 otherwise.
     */
    private val protocol =
        if (Protocol.H2_PRIOR_KNOWLEDGE in client.protocols) Protocol.H2_PRIOR_KNOWLEDGE else Protocol.HTTP_2

    override fun createRequestBody(request: Request, contentLength: Long): Sink = stream!!.sink

    override fun writeRequestHeaders(request: Request) {
        // A second call does nothing, so headers are sent at most once per codec.
        if (stream != null) return
        val headers = request.headers
        val list = ArrayList<Header>(headers.size + 4)
        list += Header(Header.TARGET_METHOD, request.method)
        list += Header(Header.TARGET_PATH, RequestLine.requestPath(request.url))
        // :authority is added only when the request carries an explicit Host header.
        request.header("Host")?.let { list += Header(Header.TARGET_AUTHORITY, it) }
        list += Header(Header.TARGET_SCHEME, request.url.scheme)
        for (i in 0 until headers.size) {
            // HTTP/2 header names are lower case, and connection-level headers don't go over it.
            val name = headers.name(i).lowercase(Locale.US)
            // `&&` binds tighter than `||`. A header is kept if it is not in the skip set, or if
            // it is "te" with the exact value "trailers". For example, "TE: trailers" is kept as
            // "te", but "te: gzip" is dropped.
            if (name !in SKIPPED_REQUEST_HEADERS || name == "te" && headers.value(i) == "trailers") {
                list += Header(name, headers.value(i))
            }
        }
        // The second argument says whether request body data will follow the headers on this
        // stream.
        val stream = http2Connection.newStream(list, request.body != null)
        this.stream = stream
        // cancel() may have run while stream was still null, so its closeLater found nothing to
        // close. This check closes the stream that was just created.
        if (canceled) {
            stream.closeLater(ErrorCode.CANCEL)
            throw IOException("Canceled")
        }
        stream.readTimeout().timeout(chain.readTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
        stream.writeTimeout().timeout(chain.writeTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    override fun flushRequest() = http2Connection.flush()

    override fun finishRequest() = stream!!.sink.close()

    override fun readResponseHeaders(expectContinue: Boolean): Response.Builder? {
        val stream = stream ?: throw IOException("stream wasn't created")
        // takeHeaders waits for the next header block from the peer.
        val headers = stream.takeHeaders(expectContinue)
        var statusLine: StatusLine? = null
        val kept = Headers.Builder()
        for (i in 0 until headers.size) {
            val name = headers.name(i)
            val value = headers.value(i)
            if (name == ":status") {
                // The "HTTP/1.1 " prefix lets the status-line parser read the bare code. For
                // example, ":status 204" gives code 204.
                statusLine = StatusLine.parse("HTTP/1.1 $value")
            } else if (name !in SKIPPED_RESPONSE_HEADERS) {
                kept.addUnsafeNonAscii(name, value)
            }
        }
        if (statusLine == null) throw ProtocolException("Expected ':status' header not present")
        // A null result tells the caller that a 100 Continue arrived in place of the final
        // response.
        if (expectContinue && statusLine.code == 100) return null
        return Response.Builder()
            .protocol(protocol)
            .code(statusLine.code)
            .message(statusLine.message)
            .headers(kept.build())
    }

    /**
     * No body gives 0. A missing or non-numeric Content-Length, such as "abc", gives -1.
     */
    override fun reportedContentLength(response: Response): Long =
        if (!response.promisesBody()) 0L else response.header("Content-Length")?.toLongOrNull() ?: -1L

    override fun openResponseBodySource(response: Response): Source = stream!!.source

    override fun cancel() {
        canceled = true
        stream?.closeLater(ErrorCode.CANCEL)
    }

    private companion object {
        val SKIPPED_RESPONSE_HEADERS = setOf(
            "connection", "host", "keep-alive", "proxy-connection", "te", "transfer-encoding", "encoding", "upgrade"
        )
        /**
         * Pseudo-header names are skipped as well, so copies of them in request.headers cannot
         * duplicate the ones built at the top of writeRequestHeaders.
         */
        val SKIPPED_REQUEST_HEADERS =
            SKIPPED_RESPONSE_HEADERS + setOf(":method", ":path", ":scheme", ":authority")
    }
}
