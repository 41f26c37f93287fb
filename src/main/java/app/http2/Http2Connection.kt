package app.http2

/** okhttp's HTTP/2 connection (frames, streams, settings, pings), used as is. */
typealias Http2Connection = okhttp3.internal.http2.Http2Connection
