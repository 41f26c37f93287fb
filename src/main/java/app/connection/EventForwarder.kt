/*
 * Adapts the ConnectionListener callbacks raised while routing and connecting to one call. Most
 * callbacks forward to the call's event listener with the call added as first argument. A few
 * update the call's own state, such as its set of connect plans and its connection, or the
 * client's failed-route record, and the pool callbacks do nothing. It also answers the connect
 * code's questions about the call, such as its current connection and whether it is canceled.
 */
package app.connection

import java.io.IOException
import java.net.InetAddress
import java.net.Proxy

import okhttp3.Connection
import okhttp3.Handshake
import okhttp3.HttpUrl
import okhttp3.Protocol
import okhttp3.Route

import app.http.RealInterceptorChain

/**
 * 把连接过程中的回调转发给调用的事件监听器
 */
class EventForwarder(
    val call: RealCall,
    val poolConnectionListener: RealConnectionPool,
    val chain: RealInterceptorChain
) : ConnectionListener {


    override fun onPlanStarted(connectPlan: ConnectPlan) {
        // A plan stays in the call's connectPlans from this callback until onPlanDone removes it.
        call.connectPlans += connectPlan
    }

    override fun onPlanDone(connectPlan: ConnectPlan) {
        call.connectPlans -= connectPlan
    }

    override fun onSecureConnectEnd(handshake: Handshake?) {
        call.eventListener.secureConnectEnd(call, handshake)
    }

    override fun onProxySelectStart(url: HttpUrl) {
        call.eventListener.proxySelectStart(call, url)
    }

    override fun onDnsEnd(socketHost: String, ips: List<InetAddress>) {
        call.eventListener.dnsEnd(call, socketHost, ips)
    }

    override fun onProxySelectEnd(url: HttpUrl, proxies: List<Proxy>) {
        call.eventListener.proxySelectEnd(call, url, proxies)
    }

    override fun onConnectionReleased(connection: RealConnection) {
        call.eventListener.connectionReleased(call, connection)
    }

    override fun onSecureConnectStart() {
        call.eventListener.secureConnectStart(call)
    }

    override fun onDnsStart(socketHost: String) {
        call.eventListener.dnsStart(call, socketHost)
    }

    /**
     * Delegates to call.socket() and returns its result, without firing a listener event.
     */
    override fun releaseConnectionNoEvents() = call.socket()


    override fun onPoolConnectEnd(connection: Connection, route: Route) {
    }

    /** 从失败路由记录中移除该路由 */
    override fun onRouteSuccess(route: Route) {
        val routeDatabase = call.client.routeDatabase
        // The route is removed under the route database's lock, so later route selection no longer
        // counts it as failed.
        synchronized(routeDatabase) {
            routeDatabase.failedRoutes.remove(route)
        }
    }

    override fun onConnectFailed(route: Route, e: IOException) {
        call.eventListener.connectFailed(call, route.socketAddress, route.proxy, null, e)
    }

    override fun onConnectStart(route: Route) {
        call.eventListener.connectStart(call, route.socketAddress, route.proxy)
    }

    override fun onConnectEnd(route: Route, protocol: Protocol?) {
        call.eventListener.connectEnd(call, route.socketAddress, route.proxy, protocol)
    }

    override fun onPoolConnectionAcquired(connection: RealConnection) {
    }

    override fun onPoolConnectionReleased(connection: RealConnection) {
    }

    override fun acquireConnectionNoEvents(connection: RealConnection) {
        // The call may hold at most one connection, so acquiring a second throws
        // IllegalStateException. The call is then recorded on the connection together with its
        // stack trace.
        check(call.connection == null)
        call.connection = connection
        connection.calls += CallReference(call, call.callStackTrace)
    }


    override fun onPoolConnectionClosed(connection: RealConnection) {
    }

    override fun onConnectionAcquired(connection: Connection) {
        call.eventListener.connectionAcquired(call, connection)
    }

    override fun noNewExchanges(connection: RealConnection) {
    }

    override fun candidateConnection(): RealConnection? = call.connection

    /**
     * Extensive health checks are requested for every method except GET, so POST gets true and GET
     * gets false.
     */
    override fun doExtensiveHealthChecks() = chain.request.method.let {
        it != "GET"
    }

    override fun isCanceled() = call.canceled

}
