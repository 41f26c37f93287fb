package x3

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Continuation adapter for a suspended caller: resumeWith passes the result on, m resumes it with
 * a failure.
 */
class g(private val delegate: Continuation<Any?>) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<Any?>) {
        delegate.resumeWith(result)
    }

    fun m(error: Throwable) {
        resumeWith(Result.failure(error))
    }
}
