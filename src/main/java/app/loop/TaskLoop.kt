package app.loop

/** A loop's state: DeferredAction kind 9 starts [thread] only while [running] is set. */
class TaskLoop {
    @Volatile
    var running: Boolean = false
    var thread: Thread? = null
}
