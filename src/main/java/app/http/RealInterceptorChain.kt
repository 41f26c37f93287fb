/*
 * Each proceed hands the interceptor at the current index a copy of this chain whose index is one
 * higher, so that interceptor's own proceed reaches the next one; every copy shares the same call
 * and interceptor list. The timeout setters also return copies and leave this chain unchanged.
 */
package app.http

import java.util.concurrent.TimeUnit

import okhttp3.Call
import okhttp3.Connection
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

import app.connection.Exchange
import app.connection.RealCall

/**
 * The chain of interceptors of one [RealCall]. The call-server step after ConnectInterceptor
 * sees the [exchange].
 */
class RealInterceptorChain(
    val call: RealCall,
    private val interceptors: List<Interceptor>,
    private val index: Int,
    val exchange: Exchange?,
    val request: Request,
    val connectTimeoutMillis: Int,
    val readTimeoutMillis: Int,
    val writeTimeoutMillis: Int
) : Interceptor.Chain {
    fun copy(
        index: Int = this.index,
        exchange: Exchange? = this.exchange,
        request: Request = this.request,
        connectTimeoutMillis: Int = this.connectTimeoutMillis,
        readTimeoutMillis: Int = this.readTimeoutMillis,
        writeTimeoutMillis: Int = this.writeTimeoutMillis
    ) = RealInterceptorChain(
        call, interceptors, index, exchange, request,
        connectTimeoutMillis, readTimeoutMillis, writeTimeoutMillis
    )

    override fun call(): Call = call

    override fun request(): Request = request

    override fun connection(): Connection? = exchange?.connection

    override fun connectTimeoutMillis() = connectTimeoutMillis

    override fun readTimeoutMillis() = readTimeoutMillis

    override fun writeTimeoutMillis() = writeTimeoutMillis

    override fun withConnectTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain =
        copy(connectTimeoutMillis = millis(timeout, unit))

    override fun withReadTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain =
        copy(readTimeoutMillis = millis(timeout, unit))

    override fun withWriteTimeout(timeout: Int, unit: TimeUnit): Interceptor.Chain =
        copy(writeTimeoutMillis = millis(timeout, unit))

    /**
     * Example: 2 seconds becomes 2000; the Long from toMillis is narrowed with toInt.
     */
    private fun millis(timeout: Int, unit: TimeUnit): Int = unit.toMillis(timeout.toLong()).toInt()

    override fun proceed(request: Request): Response {
        // The last interceptor must answer without proceeding; a proceed past the end throws
        // IllegalStateException.
        check(index < interceptors.size)
        // Example: the chain at index 0 calls interceptors[0] with a copy at index 1, carrying the
        // request that interceptor may have rewritten.
        return interceptors[index].intercept(copy(index = index + 1, request = request))
    }
}
