package app.connection

import java.io.IOException
import java.io.InterruptedIOException
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.Call
import okhttp3.Callback
import okhttp3.EventListener
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.internal.http.BridgeInterceptor
import okhttp3.internal.platform.Platform
import okio.Timeout

import app.http.CallServerInterceptor
import app.http.RealInterceptorChain

/**
 * One HTTP call of [client]: runs the chain [client's interceptors, headers bridge,
 * ConnectInterceptor, CallServerInterceptor]. No retries or redirects.
 * The call object is the lock for its body flags.
 */
class RealCall(val client: OkHttpClient, val originalRequest: Request) : Call {
    val eventListener: EventListener = client.eventListenerFactory.create(this)

    private val executed = AtomicBoolean()

    /** Cancels the call when the client's call timeout runs out. */
    private val timeout = K3.CallTimeout(this).apply {
        timeout(client.callTimeoutMillis.toLong(), TimeUnit.MILLISECONDS)
    }

    /** Where the call was made, to report a response body that is never closed. */
    var callStackTrace: Any? = null

    /** The connection this call holds, set by the connection layer. */
    var connection: RealConnection? = null

    var exchangeFinder: ExchangeFinder? = null

    /** The exchange as the interceptors see it. */
    var interceptorScopedExchange: Exchange? = null

    /** The exchange still carrying a message; null once both bodies are done. */
    @Volatile var exchange: Exchange? = null

    var expectMoreExchanges = true
    var requestBodyOpen = false
    var responseBodyOpen = false

    @Volatile var canceled = false
        private set

    /** Plans still connecting; cancelled with the call. */
    val connectPlans: MutableCollection<ConnectPlan> = CopyOnWriteArrayList()

    override fun request(): Request = originalRequest

    override fun isExecuted(): Boolean = executed.get()

    override fun isCanceled(): Boolean = canceled

    override fun timeout(): Timeout = timeout

    override fun clone(): Call = RealCall(client, originalRequest)

    override fun cancel() {
        if (canceled) return
        canceled = true
        exchange?.cancel()
        for (plan in connectPlans) plan.cancel()
        eventListener.canceled(this)
    }

    override fun execute(): Response {
        start()
        timeout.enter()
        return getResponseWithInterceptorChain()
    }

    /** Runs the call on the client's dispatcher threads and reports to [responseCallback]. */
    override fun enqueue(responseCallback: Callback) {
        start()
        client.dispatcher.executorService.execute {
            timeout.enter()
            val response = try {
                getResponseWithInterceptorChain()
            } catch (e: IOException) {
                responseCallback.onFailure(this, e)
                return@execute
            }
            responseCallback.onResponse(this, response)
        }
    }

    private fun start() {
        check(executed.compareAndSet(false, true)) { "Already Executed" }
        callStackTrace = Platform.get().getStackTraceForCloseable("response.body().close()")
        eventListener.callStart(this)
    }

    fun getResponseWithInterceptorChain(): Response {
        val interceptors = ArrayList<Interceptor>()
        interceptors += client.interceptors
        interceptors += BridgeInterceptor(client.cookieJar)
        interceptors += ConnectInterceptor
        interceptors += CallServerInterceptor
        val chain = RealInterceptorChain(
            this, interceptors, 0, null, originalRequest,
            client.connectTimeoutMillis, client.readTimeoutMillis, client.writeTimeoutMillis
        )
        var calledNoMoreExchanges = false
        try {
            exchangeFinder = ExchangeFinder(this, chain)
            val response = chain.proceed(originalRequest)
            if (canceled) {
                response.close()
                throw IOException("Canceled")
            }
            return response
        } catch (e: IOException) {
            // A failed exchange is dropped, so its connection is released with the call.
            exchange?.detachWithViolence()
            interceptorScopedExchange = null
            calledNoMoreExchanges = true
            throw noMoreExchanges(e)!!
        } finally {
            if (!calledNoMoreExchanges) noMoreExchanges(null)
        }
    }

    /**
     * An exchange finished its request body, its response body or both. When the call is done
     * too, the connection is released and the call ends. Returns the exception to report.
     */
    fun <E : IOException?> messageDone(
        exchange: Exchange,
        requestDone: Boolean,
        responseDone: Boolean,
        e: E
    ): E {
        if (exchange != this.exchange) return e
        var bothStreamsDone = false
        var callDone = false
        synchronized(this) {
            if (requestDone && requestBodyOpen || responseDone && responseBodyOpen) {
                if (requestDone) requestBodyOpen = false
                if (responseDone) responseBodyOpen = false
                bothStreamsDone = !requestBodyOpen && !responseBodyOpen
                callDone = bothStreamsDone && !expectMoreExchanges
            }
        }
        if (bothStreamsDone) {
            this.exchange = null
            interceptorScopedExchange = null
        }
        return if (callDone) callDone(e) else e
    }

    /** No exchange follows; ends the call now if no body is open. */
    fun noMoreExchanges(e: IOException?): IOException? {
        var callDone = false
        synchronized(this) {
            if (expectMoreExchanges) {
                expectMoreExchanges = false
                callDone = !requestBodyOpen && !responseBodyOpen
            }
        }
        return if (callDone) callDone(e) else e
    }

    private fun <E : IOException?> callDone(e: E): E {
        val connection = this.connection
        if (connection != null) {
            val toClose = synchronized(connection) { socket() }
            toClose?.closeQuietly()
            eventListener.connectionReleased(this, connection)
        }
        @Suppress("UNCHECKED_CAST")
        val result = (if (timeout.exit()) timeoutError(e) else e) as E
        if (result != null) eventListener.callFailed(this, result) else eventListener.callEnd(this)
        return result
    }

    private fun timeoutError(cause: IOException?) = InterruptedIOException("timeout").apply {
        if (cause != null) initCause(cause)
    }

    /**
     * Detaches this call from its connection (no events); call it under the connection's lock.
     * Returns the socket to close when the connection became idle and the pool doesn't keep it.
     */
    fun socket(): Socket? {
        val connection = this.connection!!
        val calls = connection.calls
        val index = calls.indexOfFirst { it.get() == this }
        check(index != -1)
        calls.removeAt(index)
        this.connection = null
        if (calls.isEmpty()) {
            connection.idleAtNs = System.nanoTime()
            if (RealConnectionPool.of(client).connectionBecameIdle(connection)) return connection.socket
        }
        return null
    }
}

/** Closes [this], ignoring an IOException. */
internal fun Socket.closeQuietly() {
    try {
        close()
    } catch (_: IOException) {
    }
}
