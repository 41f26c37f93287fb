package app.ads

/**
 * A call in flight that can be cancelled.
 */
interface RealCall {
    fun cancel()
}
