package app.beauty

import com.galnorex.game.ren.xing_liao.AppHarness
import com.galnorex.game.ren.xing_liao.AppRunner
import io.flutter.plugin.common.EventChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

// TEMPORARY (beauty2): AppRunner's lines plus `listen <channel>` and a real-time `wait`. Removed after the runs.
@RunWith(RobolectricTestRunner::class)
class TmpBeautyRunnerTest {
    @Test
    fun run() {
        AppHarness.reset()
        val runner = AppRunner()
        val h = AppHarness()
        AppRunner::class.java.getDeclaredField("h").apply { isAccessible = true }.set(runner, h)
        val step = AppRunner::class.java.getDeclaredMethod("step", String::class.java).apply { isAccessible = true }
        val flush = AppRunner::class.java.getDeclaredMethod("flush").apply { isAccessible = true }
        println("app started: ${h.activity.javaClass.simpleName}")
        flush.invoke(runner)
        for (line in File(System.getProperty("script")).readLines().map { it.trim() }) {
            if (line.isEmpty() || line.startsWith("#")) continue
            println("> $line")
            val w = line.split(Regex("\\s+"))
            try {
                when (w[0]) {
                    "listen" -> println("<- listening: " + h.messenger.listen(h.channelName(w[1]), null, object : EventChannel.EventSink {
                        override fun success(event: Any?) = println("-> ${h.channelName(w[1])} event " + AppHarness.show(event))
                        override fun error(c: String, m: String?, d: Any?) = println("-> event error $c")
                        override fun endOfStream() = println("-> end of stream")
                    }))
                    "wait" -> { Thread.sleep(w[1].toLong()); step.invoke(runner, line) }
                    else -> step.invoke(runner, line)
                }
            } catch (e: java.lang.reflect.InvocationTargetException) {
                println("!! ${e.cause?.javaClass?.simpleName}: ${e.cause?.message}")
            }
            flush.invoke(runner)
        }
    }
}
