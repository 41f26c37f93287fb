/*
 * Produces the routes for one address in batches. The constructor fixes the proxy list once, and
 * next resolves the next proxy's socket addresses into routes. Routes that the route database
 * marks as failed are held back and returned only after every proxy is used. Proxy selection and
 * DNS lookups are reported to the connection listener as they happen.
 */
package app.connection

import java.net.InetSocketAddress
import java.net.Proxy
import java.net.UnknownHostException

import okhttp3.Address
import okhttp3.Route

import K3.RouteDatabase

import app.alive.Util

/**
 * http 地址选择器
 * 代理有两个来源：首先是地址上设置的代理，其次是代理选择器的结果
 */
class RouteSelector(
    val address: Address,
    val routeDatabase: RouteDatabase,
    val connectionUser: ConnectionListener,
    val allowFallback: Boolean
) {
    //全部的代理
    var proxies: List<Proxy> = listOf()

    var pendingRoutes = listOf<Route>()

    /**
     * Holds routes found in the failed-route record, kept for the final batch.
     */
    val cache = ArrayList<Route>()

    var nextProxyIndex: Int = 0

    /**
     * A proxy set on the address wins. Otherwise a URI without a host, or a selector result that
     * is null or empty, falls back to a single NO_PROXY entry.
     */
    init {
        val url = address.url
        val proxy = address.proxy
        connectionUser.onProxySelectStart(url)
        val list = if (proxy != null) {
            listOf(proxy)
        } else {
            val uri = url.toUri()
            if (uri.host == null) {
                Util.immutableListOf(Proxy.NO_PROXY)
            } else {
                val selected = address.proxySelector.select(uri)
                if (selected != null && selected.isNotEmpty()) {
                    Util.toImmutableList(selected)
                } else {
                    Util.immutableListOf(Proxy.NO_PROXY)
                }
            }
        }
        proxies = list
        nextProxyIndex = 0
        connectionUser.onProxySelectEnd(url, list)
    }

    /** 下一个地址是否有可用的 */
    fun hasNext(): Boolean {
        // Returns true while proxies remain or postponed routes wait, so an address whose routes
        // all failed recently still yields one last batch.
        return nextProxyIndex < proxies.size || cache.isNotEmpty()
    }

    /**
     * The routes of the next proxy that has any; routes that failed lately wait in [cache]
     * and come last, when the proxies are used up.
     */
    fun next(): RouteSelection {
        if (!hasNext()) throw NoSuchElementException()
        val routes = ArrayList<Route>()
        // Skips proxies whose routes are all postponed. With proxies P1 and P2, where P1's only
        // route failed lately, the first call returns P2's routes and the next returns P1's held
        // route.
        while (routes.isEmpty() && nextProxyIndex < proxies.size) {
            val proxy = proxies[nextProxyIndex++]
            for (socketAddress in resolve(proxy)) {
                val route = Route(address, proxy, socketAddress)
                val postpone = synchronized(routeDatabase) { route in routeDatabase.failedRoutes }
                if (postpone) cache += route else routes += route
            }
        }
        if (routes.isEmpty()) {
            routes += cache
            cache.clear()
        }
        return RouteSelection(routes)
    }

    /** The socket addresses to try through [proxy]: the origin's, or the HTTP proxy's. */
    private fun resolve(proxy: Proxy): List<InetSocketAddress> {
        val host: String
        val port: Int
        // DIRECT and SOCKS proxies connect to the origin host and port, while other proxies use
        // the proxy's own address. A proxy address that is not an InetSocketAddress throws
        // ClassCastException.
        if (proxy.type() == Proxy.Type.DIRECT || proxy.type() == Proxy.Type.SOCKS) {
            host = address.url.host
            port = address.url.port
        } else {
            val proxyAddress = proxy.address() as InetSocketAddress
            host = proxyAddress.hostString
            port = proxyAddress.port
        }
        // A SOCKS proxy resolves the name itself.
        if (proxy.type() == Proxy.Type.SOCKS) return listOf(InetSocketAddress.createUnresolved(host, port))
        connectionUser.onDnsStart(host)
        val addresses = address.dns.lookup(host)
        // An empty lookup aborts next with UnknownHostException, and onDnsEnd is not reported in
        // that case.
        if (addresses.isEmpty()) throw UnknownHostException("${address.dns} returned no addresses for $host")
        connectionUser.onDnsEnd(host, addresses)
        return addresses.map { InetSocketAddress(it, port) }
    }
}
