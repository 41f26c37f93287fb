/*
 * A Flutter platform view that shows whatever FrameLayout was put in container and only logs when
 * disposed or sent a method call.
 */
package app.alive

import android.view.View
import android.widget.FrameLayout
import com.netease.nis.basesdk.Logger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class AliveView : PlatformView, MethodChannel.MethodCallHandler {
    /**
     * Null until AliveViewFactory inflates the layout, so getView returns null before that.
     */
    var container : FrameLayout? = null
    var params : Map<*,*>? = null

    override fun getView(): View? {
        return container
    }

    override fun dispose() {
        Logger.d("AliveView", "dispose")
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        Logger.d("AliveView", "onMethodCall")
    }
}
