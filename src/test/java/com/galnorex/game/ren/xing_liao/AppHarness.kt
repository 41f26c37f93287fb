package com.galnorex.game.ren.xing_liao

import android.app.Activity
import android.app.Application
import android.app.Service
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.embedding.engine.dart.DartExecutor
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/**
 * Plays what the host, Dart, the OS and the user do around the app: creates MainActivity as
 * Android does, sends method calls through the Flutter stand-in's messenger, and starts the
 * activities and services the app asks for. Shared by the tests and by AppRunner.
 */
class AppHarness {
    val app: Application = RuntimeEnvironment.getApplication()
    var main: ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activities = ArrayList<ActivityController<out Activity>>()
    val services = HashMap<Class<*>, ServiceController<out Service>>()
    /** Lines that tell what happened since the last [drain]. */
    val log = ArrayList<String>()
    private var seen = 0

    val activity: MainActivity get() = main.get()
    val messenger: DartExecutor get() = activity.flutterEngine.dartExecutor

    /** Answer of one method call from Dart. */
    class Reply : MethodChannel.Result {
        val done = CountDownLatch(1)
        var text = "(no answer)"
        var value: Any? = null
        var code: String? = null
        override fun success(result: Any?) { value = result; text = "success " + show(result); done.countDown() }
        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            code = errorCode; text = "error $errorCode $errorMessage"; done.countDown()
        }
        override fun notImplemented() { text = "notImplemented"; done.countDown() }
    }

    /** Dart calls [method] on [channel] (a short name stands for app.xingliao/<name>). */
    fun call(channel: String, method: String, args: Any? = null, waitMs: Long = 5000): Reply {
        val reply = Reply()
        messenger.call(channelName(channel), method, args, reply)
        val end = System.currentTimeMillis() + waitMs
        while (reply.done.count > 0 && System.currentTimeMillis() < end) {
            idle()
            reply.done.await(10, TimeUnit.MILLISECONDS)
        }
        idle()
        return reply
    }

    fun channelName(channel: String) =
        if ('/' !in channel && messenger.hasChannel("app.xingliao/$channel")) "app.xingliao/$channel" else channel

    /** Runs what is due on the main thread, then starts what the app asked Android to start. */
    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
        val shadowApp = shadowOf(app)
        while (true) {
            val intent = shadowApp.nextStartedService ?: break
            startService(intent)
        }
        while (true) {
            val intent = shadowApp.nextStartedActivity ?: break
            startActivity(intent)
        }
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun startService(intent: Intent) {
        val cls = Class.forName(intent.component!!.className).asSubclass(Service::class.java)
        val controller = services.getOrPut(cls) { Robolectric.buildService(cls, intent).create() }
        controller.withIntent(intent).startCommand(0, services.size)
        log += "=> service ${cls.simpleName} ${intent.action}"
        if (shadowOf(controller.get()).isStoppedBySelf) {
            controller.destroy()
            services.remove(cls)
            log += "=> service ${cls.simpleName} stopped"
        }
    }

    private fun startActivity(intent: Intent) {
        val name = intent.component?.className
        when {
            name == MainActivity::class.java.name && !activity.isDestroyed -> {
                main.newIntent(intent)
                log += "=> MainActivity onNewIntent"
            }
            name != null && name.startsWith(javaClass.`package`!!.name) -> {
                val cls = Class.forName(name).asSubclass(Activity::class.java)
                val controller = Robolectric.buildActivity(cls, intent).setup()
                activities += controller
                log += "=> activity ${cls.simpleName}\n" + tree(controller.get().window.decorView, "   ")
            }
            else -> log += "=> start ${intent.action} ${intent.data ?: ""} flags=0x${Integer.toHexString(intent.flags)}"
        }
    }

    /** What the app sent to Dart and started since the last call. */
    fun drain(): List<String> {
        val sent = messenger.sent
        for (i in seen until sent.size) log += "-> ${sent[i].channel} ${sent[i].method} ${show(sent[i].arguments)}"
        seen = sent.size
        return ArrayList(log).also { log.clear() }
    }

    /** The host destroys MainActivity and later creates a new one (the engine stays cached). */
    fun recreateMain() {
        main.pause().stop().destroy()
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    companion object {
        /** Forgets the cached engine, so a test starts as a cold app does. */
        fun reset() = FlutterEngineCache.getInstance().clear()

        fun show(value: Any?): String = when (value) {
            null -> "null"
            is String -> JSONObject.quote(value)
            is Map<*, *> -> JSONObject(value).toString()
            is List<*> -> JSONArray(value).toString()
            is ByteArray -> "bytes[${value.size}]"
            else -> value.toString()
        }

        /** JSON text as Flutter's codec hands it to a handler: Map, List, Int/Long, Double, Boolean, String, bytes. */
        fun parse(json: String?): Any? {
            if (json.isNullOrBlank()) return null
            return plain(org.json.JSONTokener(json).nextValue())
        }

        private fun plain(v: Any?): Any? = when (v) {
            JSONObject.NULL -> null
            is JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
            is JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
            is Long -> if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v
            // "bytes:N" stands for a Uint8List of N bytes whose byte i is i % 251
            // "now-N" stands for the time N ms ago, in ms since 1970
            is String -> when {
                v.startsWith("bytes:") -> ByteArray(v.substring(6).toInt()) { (it % 251).toByte() }
                v.startsWith("now") -> System.currentTimeMillis() + (v.substring(3).toLongOrNull() ?: 0L)
                else -> v
            }
            else -> v
        }

        /** One line a view: its class, id, text or image size and whether it shows. */
        fun tree(view: View, indent: String = ""): String {
            val sb = StringBuilder(indent).append(view.javaClass.simpleName)
            if (view.id != View.NO_ID) runCatching { sb.append(" #").append(view.resources.getResourceEntryName(view.id)) }
            if (view is TextView && view.text.isNotEmpty()) sb.append(" \"").append(view.text).append('"')
            if (view is ImageView) view.drawable?.let { sb.append(" image ${it.intrinsicWidth}x${it.intrinsicHeight}") }
            if (view.visibility != View.VISIBLE) sb.append(if (view.visibility == View.GONE) " (gone)" else " (invisible)")
            if (view is ViewGroup) for (i in 0 until view.childCount) sb.append('\n').append(tree(view.getChildAt(i), "$indent  "))
            return sb.toString()
        }
    }
}
