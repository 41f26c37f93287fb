/*
 * Runs one of several jobs chosen by the integer type, casting the two untyped arguments per
 * branch, on whatever thread executes it. Branches chain into one another: an image download (1)
 * caches the decoded bitmap and posts a type 2 runnable to the main handler to deliver it, and
 * tasks are finished by type 3 and moved through the scheduler by type 4. Any type outside 0 to 5
 * is read as an emitter and event pair.
 */
package ad.bridge

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import io.rong.push.PushManager

import java.net.HttpURLConnection
import java.net.URL

import emitter.Emitter
import event.Event
import image.BitmapCallback
import tasks.Cacheable
import tasks.Task
import tasks.TaskResult
import tasks.TaskScheduler

class ActionRunnable(@JvmField val type: Int, @JvmField val arg1: Any?, @JvmField val arg2: Any?) : Runnable {
    override fun run() {
        when (type) {
            0 -> {
                val name = arg1 as String
                val args = arg2 as String
                // Sends a named call with its argument string over the plugin channel; nothing is
                // sent while the channel is null.
                PluginState.channel?.invokeMethod("xysCall", mapOf("name" to name, "args" to args))
            }
            1 -> {
                val url = arg1 as String
                val cb = arg2 as BitmapCallback
                var bmp: Bitmap? = null
                try {
                    val u = URL(url)
                    val conn = u.openConnection() as HttpURLConnection
                    // This is blocking I/O: the connect and each read may wait up to 8000 ms, so
                    // this branch belongs off the main thread.
                    conn.connectTimeout = 8000
                    conn.readTimeout = 8000
                    conn.instanceFollowRedirects = true
                    bmp = conn.inputStream.use { input -> BitmapFactory.decodeStream(input) }
                } catch (e: Exception) {
                    // a failed download leaves the bitmap null
                }
                val result = bmp
                if (result != null) AsyncHelpers.cache.put(url, result)
                // The callback is posted even when download or decoding fails, with null in that
                // case, so callers always hear back; only non-null bitmaps are cached.
                AsyncHelpers.mainHandler.post(ActionRunnable(2, cb, result))
            }
            2 -> {
                val cb = arg1 as BitmapCallback
                val bmp = arg2 as Bitmap?
                cb.invoke(bmp)
            }
            3 -> {
                val task = arg1 as Task
                val result = arg2 as TaskResult
                // The result's own callback runs before task.result is set, so onFinished is the
                // first step that sees the stored result.
                result.callback.run()
                task.result = result
                task.onFinished.run()
            }
            4 -> {
                val scheduler = arg1 as TaskScheduler
                val task = arg2 as Task
                synchronized(scheduler) {
                    // The snapshot is taken before this task is added, so the loop below
                    // redispatches only tasks that were already complete; the task itself is
                    // dispatched separately.
                    val hashSet = HashSet(scheduler.completed)
                    scheduler.running.remove(task)
                    scheduler.completed.add(task)
                    val entry = task.result?.entry
                    // The stored result is dropped unless it has a non-null entry whose value
                    // reports itself cacheable.
                    if (entry == null || !(entry.value as Cacheable).isCacheable()) {
                        if (task.result?.key() != null) {
                            scheduler.results.remove(task.result?.key())
                        }
                    }
                    scheduler.dispatch(task)
                    for (other in hashSet) {
                        scheduler.dispatch(other)
                    }
                }
            }
            5 -> {
                PushManager.a(arg1 as PushManager, arg2 as Context)
            }
            else -> {
                (arg1 as Emitter).emit(arg2 as Event, Unit)
            }
        }
    }
}
