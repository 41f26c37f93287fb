package app.connection

import okhttp3.OkHttpClient

/**
 * Routes that failed to connect lately: K3.z, whose set `a` holds them. Read and change it
 * under its own lock. A failed route is tried after the others.
 */
typealias RouteDatabase = K3.z

/** The route database of this client's connection pool (okhttp keeps its own internal). */
val OkHttpClient.routeDatabase: RouteDatabase
    get() = RealConnectionPool.of(this).routeDatabase
