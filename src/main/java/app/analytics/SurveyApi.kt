package app.analytics

/** Creates the object a lazy survey value holds; DeferredAction kind 1 calls [create]. */
fun interface SurveyApi {
    fun create(): Any?
}

/** The connection a [app.network.ViewHolder] wraps (DeferredAction kind 2). */
class Connection
