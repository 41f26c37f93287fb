package app.alive

/** One-shot reply flag for a Dart call: set once the result has been delivered. */
class ReplyState {
    @Volatile
    var replied: Boolean = false
}
