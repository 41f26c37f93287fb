package app.ws

/** The call DeferredAction kind 8 cancels: okhttp's own Call. */
typealias Call = okhttp3.Call

/** The stream pair DeferredAction kind 6 closes quietly: any Closeable. */
typealias WebSocketStreams = java.io.Closeable
