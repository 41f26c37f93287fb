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


    /**
     * The connectPlans list is updated on every start and done, so each plan must report both to
     * stay balanced.
     */
    override fun onCallStarted(connectPlan: ConnectPlan) {
        call.connectPlans += connectPlan
    }

    override fun onCallDone(connectPlan: ConnectPlan) {
        call.connectPlans -= connectPlan
    }

    override fun onSecureConnect(handshake: Handshake?) {
        call.eventListener.secureConnectEnd(call, handshake)
    }

    override fun onDnsStart(url: HttpUrl) {
        // Callback names differ from the listener events they forward. This one reports
        // proxySelectStart, not dnsStart.
        call.eventListener.proxySelectStart(call, url)
    }

    override fun onDnsResult(socketHost: String, ips: List<InetAddress>) {
        call.eventListener.dnsEnd(call, socketHost, ips)
    }

    override fun onDnsEnd(url: HttpUrl, proxies: List<Proxy>) {
        call.eventListener.proxySelectEnd(call, url, proxies)
    }

    override fun onRequestStart(connection: RealConnection) {
        // Forwards connectionReleased despite the callback name.
        call.eventListener.connectionReleased(call, connection)
    }

    override fun onIdle() {
        // Forwards secureConnectStart despite the callback name.
        call.eventListener.secureConnectStart(call)
    }

    override fun onNetworkHint(socketHost: String) {
        // Forwards dnsStart despite the callback name.
        call.eventListener.dnsStart(call, socketHost)
    }

    override fun onConnectedSource() = call.socket()


    override fun onConnectResult(connection: Connection, route: Route) {
    }

    /** 从失败路由记录中移除该路由 */
    override fun onRouteSuccess(route: Route) {
        val routeDatabase = call.client.routeDatabase
        // The route database hangs off the client and is reached from every call, so failedRoutes
        // is changed only under its lock.
        synchronized(routeDatabase) {
            routeDatabase.a.remove(route)
        }
    }

    override fun onConnectFailed(route: Route, e: IOException) {
        // The protocol is always reported as null on failure.
        call.eventListener.connectFailed(call, route.socketAddress, route.proxy, null, e)
    }

    override fun onRouteLock(route: Route) {
        // Reports connectStart. onConnectStart below reports connectEnd.
        call.eventListener.connectStart(call, route.socketAddress, route.proxy)
    }

    override fun onConnectStart(route: Route, protocol: Protocol?) {
        call.eventListener.connectEnd(call, route.socketAddress, route.proxy, protocol)
    }

    override fun onRequestBody(connection: RealConnection) {
    }

    override fun onResponseStart(connection: RealConnection) {
    }

    override fun onResponseBody(connection: RealConnection) {
        // A call holds at most one connection. A second attach throws IllegalStateException.
        check(call.connection == null)
        call.connection = connection
        // Registers the call with its stack trace, so the connection tracks every call using it.
        connection.calls += CallReference(call, call.callStackTrace)
    }


    override fun onRequestEnd(connection: RealConnection) {
    }

    override fun onConnectionAcquired(connection: Connection) {
        call.eventListener.connectionAcquired(call, connection)
    }

    override fun onResponseEnd(connection: RealConnection) {
    }

    override fun call(): RealConnection? = call.connection

    /**
     * True for any method other than GET.
     */
    override fun hasCompleted() = chain.request.method.let {
        it != "GET"
    }

    override fun isCanceled() = call.canceled

}
