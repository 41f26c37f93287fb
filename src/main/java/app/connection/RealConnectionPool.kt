package app.connection

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.TimeUnit

import okhttp3.Address
import okhttp3.OkHttpClient

/**
 * Keeps connections for reuse. Idle ones beyond [maxIdleConnections], or idle longer than
 * [keepAliveNs], are closed when the next connection is added (there is no cleanup thread).
 */
class RealConnectionPool(
    private val maxIdleConnections: Int = 5,
    private val keepAliveNs: Long = TimeUnit.MINUTES.toNanos(5)
) {
    val routeDatabase = RouteDatabase()

    private val connections = ConcurrentLinkedQueue<RealConnection>()

    /**
     * Attaches [user]'s call to a pooled, healthy connection to [address] and returns it, or
     * null if there is none. An unhealthy one is retired and closed on the way.
     */
    fun acquire(address: Address, user: ConnectionListener): RealConnection? {
        for (connection in connections) {
            val acquired = synchronized(connection) {
                connection.isEligible(address).also { if (it) user.onResponseBody(connection) }
            }
            if (!acquired) continue
            if (connection.isHealthy(user.hasCompleted())) return connection
            val toClose = synchronized(connection) {
                connection.noNewExchanges = true
                user.onConnectedSource()
            }
            toClose?.closeQuietly()
        }
        return null
    }

    fun put(connection: RealConnection) {
        connections += connection
        cleanup(System.nanoTime())
    }

    /** [connection] has no calls left; true if it left the pool and its socket must be closed. */
    fun connectionBecameIdle(connection: RealConnection): Boolean {
        if (!connection.noNewExchanges && maxIdleConnections > 0) return false
        connections.remove(connection)
        return true
    }

    private fun cleanup(now: Long) {
        val idle = connections.filter { synchronized(it) { it.calls.isEmpty() } }
            .sortedByDescending { it.idleAtNs }
        for ((index, connection) in idle.withIndex()) {
            val evict = synchronized(connection) {
                connection.calls.isEmpty() &&
                    (index >= maxIdleConnections || now - connection.idleAtNs > keepAliveNs) &&
                    connections.remove(connection)
            }
            if (evict) {
                connection.noNewExchanges()
                connection.socket.closeQuietly()
            }
        }
    }

    companion object {
        private val pools = WeakHashMap<okhttp3.ConnectionPool, RealConnectionPool>()

        /** The pool of [client]; clients that share okhttp's connection pool share this one. */
        fun of(client: OkHttpClient): RealConnectionPool =
            synchronized(pools) { pools.getOrPut(client.connectionPool) { RealConnectionPool() } }
    }
}
