/*
 * Forwards only the first call to onResult: compareAndSet on the shared done flag drops every
 * later call, including concurrent ones.
 */
package ad.bridge

import java.util.concurrent.atomic.AtomicBoolean

/** onLoadFinish 幂等包装:首次 done.compareAndSet 成功才转发,后续丢弃;绑定 onResult。 */
class LoadFinishCallback(
    private val done: AtomicBoolean,
    private val onResult: ResultCallback,
) : (Boolean, Boolean, String?) -> Unit {
    override fun invoke(ok: Boolean, flag: Boolean, msg: String?) {
        if (done.compareAndSet(false, true)) {
            onResult(ok, flag, msg)
        }
    }
}
