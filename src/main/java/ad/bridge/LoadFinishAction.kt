/*
 * Holds a done flag and a completion task, and when invoked passes both to AdLogger.finish.
 */
package ad.bridge

import logging.AdLogger
import app.connection.DeferredTask
import java.util.concurrent.atomic.AtomicBoolean

/** 绑定 done 与 onFinish,调用时交给 AdLogger.finish 处理。 */
internal class LoadFinishAction(
    private val done: AtomicBoolean,
    private val onFinish: DeferredTask,
) : () -> Unit {
    override fun invoke() = AdLogger.finish(done, onFinish)
}
