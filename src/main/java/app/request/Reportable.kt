package app.request

/**
 * Callback of a report or connect request.
 */
interface Reportable {
    fun handleResponse(response: String)

    fun onFinished()
}
