package app.connection

import okhttp3.OkHttpClient

import K3.RouteDatabase

/** The route database of this client's connection pool (okhttp keeps its own internal). */
val OkHttpClient.routeDatabase: RouteDatabase
    get() = RealConnectionPool.of(this).routeDatabase
