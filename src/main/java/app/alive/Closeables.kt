package app.alive

import java.io.Closeable

/** Closes without failing the caller. */
object Closeables {
    /** Closes [closeable] if present; a RuntimeException is rethrown, any other failure is dropped. */
    fun close(closeable: Closeable?) {
        try {
            closeable?.close()
        } catch (e: RuntimeException) {
            throw e
        } catch (_: Exception) {
        }
    }
}
