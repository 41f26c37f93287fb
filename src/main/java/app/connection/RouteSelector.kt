package app.connection

import java.net.Proxy

import okhttp3.Address
import okhttp3.Route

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

    val cache = ArrayList<Route>()

    var nextProxyIndex: Int = 0

    /**
     * The explicit address proxy wins. Otherwise the selector decides, with NO_PROXY as the
     * fallback when the URI has no host or the selector gives nothing. So proxies is never empty.
     */
    init {
        val url = address.url
        val proxy = address.proxy
        // These two callbacks bracket proxy resolution, even though they are named for DNS.
        connectionUser.onDnsStart(url)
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
        connectionUser.onDnsEnd(url, list)
    }

    /** 下一个地址是否有可用的 */
    fun hasNext(): Boolean {
        // True while untried proxies remain or cached routes are still pending.
        return nextProxyIndex < proxies.size || cache.isNotEmpty()
    }
}
