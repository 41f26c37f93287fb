package app.connection

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentLinkedQueue

import okhttp3.Address
import okhttp3.OkHttpClient

import K3.RouteDatabase

/**
 * Keeps connections for reuse. Nothing evicts idle ones; a connection leaves when it takes no
 * new exchanges and its last call lets go of it, or when it is found unhealthy.
 */
class RealConnectionPool {
    val routeDatabase = RouteDatabase()

    private val connections = ConcurrentLinkedQueue<RealConnection>()

    /**
     * Attaches [user]'s call to a pooled, healthy connection to [address] and returns it, or
     * null if there is none. An unhealthy one is retired and closed on the way.
     */
    fun acquire(address: Address, user: ConnectionListener): RealConnection? {
        for (connection in connections) {
            val acquired = synchronized(connection) {
                connection.isEligible(address).also { if (it) user.acquireConnectionNoEvents(connection) }
            }
            if (!acquired) continue
            if (connection.isHealthy(user.doExtensiveHealthChecks())) return connection
            val toClose = synchronized(connection) {
                connection.noNewExchanges = true
                user.releaseConnectionNoEvents()
            }
            toClose?.closeQuietly()
        }
        return null
    }

    fun put(connection: RealConnection) {
        connections += connection
    }

    /** [connection] has no calls left; true if it left the pool and its socket must be closed. */
    fun connectionBecameIdle(connection: RealConnection): Boolean {
        if (!connection.noNewExchanges) return false
        connections.remove(connection)
        return true
    }

    companion object {
        private val pools = WeakHashMap<okhttp3.ConnectionPool, RealConnectionPool>()

        /** The pool of [client]; clients that share okhttp's connection pool share this one. */
        fun of(client: OkHttpClient): RealConnectionPool =
            synchronized(pools) { pools.getOrPut(client.connectionPool) { RealConnectionPool() } }
    }
}
