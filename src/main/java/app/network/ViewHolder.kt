package app.network

import app.analytics.Connection
import okhttp3.OkHttpClient

/** Holds the connection that DeferredAction kind 2 wraps. */
class ViewHolder(val connection: Connection)

/** Holds the HTTP client that DeferredAction kind 5 derives a no-retry client from. */
class HttpApi(val client: OkHttpClient)
