package x3

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * Continuation adapter for a suspended caller: resumeWith passes the result on, resumeWithError resumes it with
 * a failure.
 */
class ContinuationAdapter(private val delegate: Continuation<Any?>) : Continuation<Any?> {
    override val context: CoroutineContext
        get() = delegate.context

    override fun resumeWith(result: Result<Any?>) {
        delegate.resumeWith(result)
    }

    fun resumeWithError(error: Throwable) {
        resumeWith(Result.failure(error))
    }
}
