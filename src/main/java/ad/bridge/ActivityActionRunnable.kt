/*
 * Chooses one of two reactions by action for MainActivity. 0 tells Flutter that the notification
 * was pressed. Any other value brings the app's task to the front and then sends onRestore over
 * the overlay channel.
 */
package ad.bridge

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import com.galnorex.game.ren.xing_liao.MainActivity

/**
 * action 0:通知 Flutter 通知栏被点击;
 * 其余:把任务栈移到前台(失败时重新拉起 MainActivity),再通知 Flutter onRestore。
 */
class ActivityActionRunnable(
    private val activity: MainActivity,
    private val action: Int,
) : Runnable {

    override fun run() {
        when (action) {
            0 -> {
                activity.foregroundServiceMethodChannel
                    ?.invokeMethod("onNotificationPressed", null)
            }
            else -> {
                try {
                    val am = activity.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                    // moveTaskToFront can throw, for example a SecurityException without the
                    // reorder-tasks permission; the catch below then starts MainActivity instead.
                    am.moveTaskToFront(activity.taskId, 0)
                } catch (_: Exception) {
                    try {
                        val intent = Intent(activity, MainActivity::class.java).apply {
                            // SINGLE_TOP reuses a MainActivity already on top of its task rather
                            // than stacking a second one.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                        }
                        // If this start also fails, the error is dropped and onRestore below is
                        // still sent.
                        activity.startActivity(intent)
                    } catch (_: Exception) {}
                }
                // 转发 Flutter:onRestore
                activity.callOverlayMethodChannel
                    ?.invokeMethod("onRestore", null)
            }
        }
    }
}
