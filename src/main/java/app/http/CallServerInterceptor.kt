/*
 * Writes one request on the chain's exchange and reads its final response: the headers, then the
 * body unless a 100-continue request got a final answer first, then the response headers, skipping
 * interim 1xx replies, and last a body source opened by the exchange. It needs a chain carrying a
 * non-null exchange and calls no further interceptor, so the response it returns ends the chain. A
 * "Connection: close" header on either the request or the response retires the connection from new
 * exchanges.
 */
package app.http

import java.io.IOException
import java.net.ProtocolException

import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpMethod
import okio.buffer

/** The last interceptor: writes the request on the exchange and reads the response. */
object CallServerInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val realChain = chain as RealInterceptorChain
        val exchange = realChain.exchange!!
        val request = realChain.request
        val requestBody = request.body
        // Taken before the headers go out; every built response, interim ones included, carries
        // this same send time.
        val sentRequestMillis = System.currentTimeMillis()

        exchange.writeRequestHeaders(request)
        var responseBuilder: Response.Builder? = null
        if (HttpMethod.permitsRequestBody(request.method) && requestBody != null) {
            // With "Expect: 100-continue" the body is sent only after the server says go on.
            if ("100-continue".equals(request.header("Expect"), ignoreCase = true)) {
                exchange.flushRequest()
                exchange.responseHeadersStart()
                // Null means the server answered 100, so the body is written below; a builder
                // means a final answer came first and the body is skipped.
                responseBuilder = exchange.readResponseHeaders(expectContinue = true)
            }
            if (responseBuilder == null) {
                val bufferedRequestBody = exchange.createRequestBody(request).buffer()
                requestBody.writeTo(bufferedRequestBody)
                bufferedRequestBody.close()
            } else {
                exchange.noRequestBody()
                // On a non-multiplexed connection the written headers may announce a body that
                // never follows, so no later exchange reuses that stream.
                if (!exchange.connection.isMultiplexed) exchange.noNewExchangesOnConnection()
            }
        } else {
            exchange.noRequestBody()
        }
        exchange.finishRequest()

        if (responseBuilder == null) {
            exchange.responseHeadersStart()
            responseBuilder = exchange.readResponseHeaders(expectContinue = false)!!
        }
        var response = build(responseBuilder, realChain, sentRequestMillis)
        // Interim 1xx responses (other than 101) come before the real one.
        while (response.code == 100 || response.code in 102..199) {
            response = build(exchange.readResponseHeaders(expectContinue = false)!!, realChain, sentRequestMillis)
        }
        exchange.responseHeadersEnd(response)
        response = response.newBuilder().body(exchange.openResponseBody(response)).build()
        if ("close".equals(response.request.header("Connection"), ignoreCase = true) ||
            "close".equals(response.header("Connection"), ignoreCase = true)
        ) {
            exchange.noNewExchangesOnConnection()
        }
        // Example: a 204 with Content-Length 10 fails here, after the body source has already been
        // opened.
        if ((response.code == 204 || response.code == 205) && response.body.contentLength() > 0L) {
            throw ProtocolException("HTTP ${response.code} had non-zero Content-Length: ${response.body.contentLength()}")
        }
        return response
    }

    private fun build(builder: Response.Builder, chain: RealInterceptorChain, sentRequestMillis: Long) =
        builder.request(chain.request)
            .handshake(chain.exchange!!.connection.handshake())
            .sentRequestAtMillis(sentRequestMillis)
            .receivedResponseAtMillis(System.currentTimeMillis())
            .build()
}
