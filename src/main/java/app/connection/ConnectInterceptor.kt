/*
 * Opens the network exchange for a call inside the interceptor chain. It checks that the call can
 * still take a new exchange and takes a connection from the call's exchange finder. It then picks
 * an HTTP/2 or HTTP/1 codec, wraps the codec in an Exchange stored on the call and marks both
 * bodies open. Finally it passes the request to the rest of the chain with that exchange attached.
 */
package app.connection

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.Response

import okio.BufferedSink
import okio.BufferedSource
import okio.Timeout

import app.http.ExchangeCodec
import app.http.RealInterceptorChain
import app.http1.Http1ExchangeCodec
import app.http2.Http2ExchangeCodec

object ConnectInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // The cast assumes the chain is this program's RealInterceptorChain, and any other chain
        // throws ClassCastException.
        val realChain = chain as RealInterceptorChain
        val call = realChain.call
        synchronized(call) {
            // Each check throws IllegalStateException: the call must still expect exchanges, and
            // neither body may be left open by an earlier exchange.
            check(call.expectMoreExchanges) { "released" }
            check(!call.responseBodyOpen)
            check(!call.requestBodyOpen)
        }
        // The exchange finder must be set on the call before this interceptor runs, or the
        // non-null assertion throws NullPointerException.
        val exchangeFinder = call.exchangeFinder!!
        val connection = exchangeFinder.find()
        val client = call.client
        val streams = connection.streams
        val http2Connection = connection.http2Connection
        val codec: ExchangeCodec
        if (http2Connection != null) {
            codec = Http2ExchangeCodec(client, connection, realChain, http2Connection)
        } else {
            // This applies to HTTP/1 only: the socket read timeout and the okio read and write
            // timeouts come from the chain, so with readTimeoutMillis of 10000 a read waits at
            // most 10 seconds.
            connection.socket.soTimeout = realChain.readTimeoutMillis
            val timeout: Timeout = (streams.source as BufferedSource).timeout()
            val readTimeout = realChain.readTimeoutMillis.toLong()
            timeout.timeout(readTimeout, TimeUnit.MILLISECONDS)
            (streams.sink as BufferedSink).timeout()
                .timeout(realChain.writeTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            codec = Http1ExchangeCodec(client, connection, streams)
        }
        val exchange = Exchange(call, call.eventListener, exchangeFinder, codec)
        call.interceptorScopedExchange = exchange
        call.exchange = exchange
        // Both flags are set under the call's lock before proceeding, so a second connect on this
        // call fails the checks above while they stay set.
        synchronized(call) {
            call.requestBodyOpen = true
            call.responseBodyOpen = true
        }
        // The cancel flag is checked after the exchange is stored, so a cancel that came during
        // connecting still stops the call before the request is passed on.
        if (call.canceled) throw IOException("Canceled")
        return realChain.copy(exchange = exchange).proceed(realChain.request)
    }
}
