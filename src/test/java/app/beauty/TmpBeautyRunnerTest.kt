package app.beauty

import com.galnorex.game.ren.xing_liao.AppHarness
import com.galnorex.game.ren.xing_liao.AppRunner
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.common.EventChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// TEMPORARY (beauty2): AppRunner plus Dart listening on the beauty event channel. Removed after the runs.
@RunWith(RobolectricTestRunner::class)
class TmpBeautyRunnerTest {
    @Test
    fun run() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        Thread {
            while (true) {
                val engine = FlutterEngineCache.getInstance().get("xingliao_main_engine")
                if (engine != null && engine.dartExecutor.hasChannel("app.xingliao/beauty_events")) {
                    engine.dartExecutor.listen("app.xingliao/beauty_events", null, object : EventChannel.EventSink {
                        override fun success(event: Any?) = println("-> app.xingliao/beauty_events event " + AppHarness.show(event))
                        override fun error(c: String, m: String?, d: Any?) = println("-> beauty_events error $c")
                        override fun endOfStream() = println("-> beauty_events end")
                    })
                    println("(Dart listens on app.xingliao/beauty_events)")
                    break
                }
                Thread.sleep(5)
            }
        }.start()
        AppRunner().run()
    }
}
