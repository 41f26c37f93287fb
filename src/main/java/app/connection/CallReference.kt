package app.connection

import java.lang.ref.WeakReference

/**
 * A connection's weak link to a call that uses it. [callStackTrace] tells where a leaked
 * call (whose response body was never closed) was made.
 */
class CallReference(call: RealCall, val callStackTrace: Any?) : WeakReference<RealCall>(call)
