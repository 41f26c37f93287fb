package app.connection

import java.io.IOException

import okhttp3.Address

import app.http.RealInterceptorChain

/**
 * Finds a connection for one call: a pooled one if it fits, else connects the routes one
 * after another (TCP, then TLS) until one works. Routes that fail are noted in the client's
 * route database and tried last next time.
 */
class ExchangeFinder(private val call: RealCall, private val chain: RealInterceptorChain) {
    private val client = call.client
    private val pool = RealConnectionPool.of(client)

    /** Reports this call's connection events to its event listener. */
    val listener: ConnectionListener = EventForwarder(call, pool, chain)

    val address: Address = chain.request.url.let { url ->
        val https = url.isHttps
        Address(
            url.host, url.port, client.dns, client.socketFactory,
            if (https) client.sslSocketFactory else null,
            if (https) client.hostnameVerifier else null,
            if (https) client.certificatePinner else null,
            client.proxyAuthenticator, client.proxy, client.protocols, client.connectionSpecs,
            client.proxySelector
        )
    }

    private var routeSelector: RouteSelector? = null
    private var selection: RouteSelection? = null

    fun find(): RealConnection {
        pool.acquire(address, listener)?.let {
            listener.onConnectionAcquired(it)
            return it
        }
        var firstFailure: IOException? = null
        while (true) {
            if (call.canceled) throw IOException("Canceled")
            val plan = try {
                nextPlan()
            } catch (e: IOException) {
                throw firstFailure?.apply { addSuppressed(e) } ?: e
            }
            var result = plan.connectTcp()
            if (result.throwable == null) result = plan.connectTlsEtc()
            val failure = result.throwable ?: return plan.handleSuccess()
            if (failure !is IOException) throw failure
            val routeDatabase = client.routeDatabase
            synchronized(routeDatabase) { routeDatabase.failedRoutes.add(plan.route) }
            if (firstFailure == null) firstFailure = failure else firstFailure.addSuppressed(failure)
        }
    }

    /** A plan for the next route, resolving the next proxy's addresses when needed. */
    private fun nextPlan(): ConnectPlan {
        var selection = selection
        if (selection == null || selection.nextIndex >= selection.routes.size) {
            val selector = routeSelector
                ?: RouteSelector(address, client.routeDatabase, listener, true).also { routeSelector = it }
            if (!selector.hasNext()) throw IOException("exhausted all routes")
            selection = selector.next()
            this.selection = selection
        }
        val route = selection.routes[selection.nextIndex++]
        return ConnectPlan(
            call, listener, pool, route, chain.connectTimeoutMillis, chain.readTimeoutMillis
        )
    }
}
