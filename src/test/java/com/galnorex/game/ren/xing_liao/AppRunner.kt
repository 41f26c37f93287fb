/*
 * Plays a script against the app. run() reads the file named by the script property, skips blank
 * and # lines, and replaces $server with the base URL from a serve line. It then hands each line
 * to step(), where the first word picks the action. A line that throws is printed after "!!" and
 * the script goes on. After the start and after every line, flush() prints answered calls, the
 * harness log, new toasts, newly finished activities and changes to the top web page, so output
 * follows the script line by line.
 */
package com.galnorex.game.ren.xing_liao

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.SurfaceTexture
import android.net.Uri
import android.content.pm.ActivityInfo
import io.flutter.embedding.engine.FlutterEngineCache
import android.os.SystemClock
import android.view.MotionEvent
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.TextView
import io.flutter.plugin.common.EventChannel
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.sun.net.httpserver.HttpServer
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowPopupMenu
import org.robolectric.shadows.ShadowPowerManager
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.net.InetSocketAddress

/**
 * The start: creates MainActivity as Android does, then plays Dart, the OS and the user from the
 * script named by -Dscript (see README for the line forms) and prints what comes back.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    /**
     * Owns the activity, services and log for the whole run, and is created only after the engine
     * cache is cleared.
     */
    private lateinit var h: AppHarness
    /**
     * Last printed URL and evaluated JavaScript of the top web view, so a page is printed only
     * when either changes.
     */
    private var page = ""
    /**
     * Toasts already reported; the latest toast is printed only when the count grows past this.
     */
    private var toasts = 0
    /** Base URL of the loopback file server that a `serve` line starts. */
    private var server = ""
    /** Calls that Dart still waits on; their answer is printed when it comes. */
    private val pending = ArrayList<Pair<String, AppHarness.Reply>>()
    /**
     * Activities already reported as finished, so each one is printed only once.
     */
    private val finished = HashSet<Any>()

    @Test
    fun run() {
        // A blank or missing property stops the run at once with the usage message.
        val script = File(System.getProperty("script")?.takeIf { it.isNotBlank() } ?: error("give -Dscript=<file>"))
        AppHarness.reset()
        h = AppHarness()
        // Reports whether MainActivity asked for portrait and whether the engine cached as
        // xingliao_main_engine is the activity's own engine.
        println("app started: ${h.activity.javaClass.simpleName}, portrait: ${h.activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}, engine cached as xingliao_main_engine: ${FlutterEngineCache.getInstance().get("xingliao_main_engine") === h.activity.flutterEngine}")
        flush()
        for (raw in script.readLines().map { it.trim() }) {
            if (raw.isEmpty() || raw.startsWith("#")) continue
            // Replacement happens before any use, so $server is empty text until a serve line has
            // run.
            val line = raw.replace("\$server", server)
            println("> $line")
            try {
                step(line)
            } catch (e: Throwable) {
                println("!! ${e.javaClass.simpleName}: ${e.message}")
            }
            flush()
        }
    }

    private fun step(line: String) {
        // With limit 4, everything after the third word stays whole as the JSON argument. For
        // example, `call ch m {"a": 1}` gives ch, m and `{"a": 1}`.
        val words = line.split(Regex("\\s+"), limit = 4)
        when (words[0]) {
            "call" -> {
                val reply = h.call(words[1], words[2], AppHarness.parse(words.getOrNull(3)))
                // A call not answered within the harness wait goes into pending, and a later flush
                // prints it once it completes.
                if (reply.done.count == 0L) println("<- " + reply.text) else pending += "${words[1]} ${words[2]}" to reply
            }
            "view" -> {
                val factory = h.activity.flutterEngine.platformViewsController.registry.getFactory(words[1])
                    ?: error("no view type ${words[1]}")
                // For view lines the JSON starts after the second word, so the line is split again
                // with limit 3.
                val args = AppHarness.parse(line.split(Regex("\\s+"), limit = 3).getOrNull(2))
                val view = factory.create(h.activity, 1, args)
                h.idle()
                println(AppHarness.tree(view.view))
            }
            "js" -> js(line.split(Regex("\\s+")).drop(1))
            "tap" -> when (words[1]) {
                "notification" -> {
                    // Taps the most recent notification by sending its content PendingIntent.
                    val n = shadowOf(h.app.getSystemService(NotificationManager::class.java)).allNotifications.last()
                    n.contentIntent.send()
                    h.idle()
                }
                "overlay" -> tap(windows().last())
                else -> tapText(line.substringAfter("tap ").trim())
            }
            "back" -> println("<- popSystemNavigator ${h.activity.popSystemNavigator()} finishing=${h.activity.isFinishing}")
            "destroy" -> {
                val engine = h.activity.flutterEngine
                // Prints whether the new MainActivity reuses the cached engine and whether the old
                // engine was destroyed.
                h.recreateMain()
                println("new MainActivity, same engine: ${h.activity.flutterEngine === engine}, old engine destroyed: ${engine.isDestroyed}")
            }
            "grant" -> if (words[1] == "overlay") ShadowSettings.setCanDrawOverlays(true) else shadowOf(h.app).grantPermissions(words[1])
            "windows" -> windows().forEach {
                // Each overlay is printed with its window position and size, then its view tree.
                val lp = it.layoutParams as WindowManager.LayoutParams
                println("window x=${lp.x} y=${lp.y} ${lp.width}x${lp.height}\n" + AppHarness.tree(it, "  "))
            }
            "pause" -> ShadowChoreographer.setPaused(true)
            "intent" -> {
                // Android resolves the link through the app's intent filters before it delivers it.
                val link = Intent(Intent.ACTION_VIEW, Uri.parse(words[1])).addCategory(Intent.CATEGORY_BROWSABLE).setPackage(h.app.packageName)
                // A null target means no intent filter in the app accepts the link. Otherwise the
                // link goes to MainActivity's onNewIntent with the resolved class set on it.
                val target = h.app.packageManager.resolveActivity(link, 0)?.activityInfo
                if (target == null) println("=> nothing in the app opens ${words[1]}")
                else { h.main.newIntent(link.setClassName(target.packageName, target.name)); h.idle() }
            }
            "surface" -> {
                // Takes the last TextureView in the overlay windows and tells its listener that a
                // surface of the view's size has become available.
                val tv = windows().flatMap { views(it) }.filterIsInstance<TextureView>().last()
                tv.surfaceTextureListener!!.onSurfaceTextureAvailable(SurfaceTexture(0), tv.width, tv.height)
                h.idle()
            }
            "serve" -> {
                val dir = File(words[1])
                // Port 0 lets the system pick a free loopback port, which is read back afterwards
                // into server.
                val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
                http.createContext("/") { ex ->
                    val f = File(dir, ex.requestURI.path.trimStart('/'))
                    val body = if (f.isFile) f.readBytes() else null
                    // A length of -1 sends the 404 with no body; a found file goes out as 200 with
                    // its exact length.
                    ex.sendResponseHeaders(if (body != null) 200 else 404, body?.size?.toLong() ?: -1)
                    body?.let { ex.responseBody.write(it) }
                    ex.close()
                }
                http.start()
                server = "http://127.0.0.1:${http.address.port}"
                println("serving ${words[1]} at $server")
            }
            "screen" -> println(AppHarness.tree(top().window.decorView))
            "wait" -> { Thread.sleep(words[1].toLong()); SystemClock.sleep(words[1].toLong()); h.idle() }
            "listen" -> {
                val channel = h.channelName(words[1])
                val sink = object : EventChannel.EventSink {
                    // Events go into the harness log, so the next flush prints them in order with
                    // everything else.
                    override fun success(event: Any?) { h.log += "-> $channel event ${AppHarness.show(event)}" }
                    override fun error(code: String, message: String?, details: Any?) { h.log += "-> $channel error $code $message" }
                    override fun endOfStream() { h.log += "-> $channel end" }
                }
                // A false result from listen means nothing is registered under that channel name.
                if (!h.messenger.listen(channel, null, sink)) error("no event channel $channel")
            }
            "idle" -> h.idle()
            else -> error("unknown line")
        }
    }

    /** The page in the top web screen calls the bridge `xys.<name>(args...)`. */
    private fun js(args: List<String>) {
        // Uses the web view of the top non-finishing activity only; MainActivity never counts,
        // since it is not in h.activities.
        val web = topWebView() ?: error("no web screen")
        val bridge = shadowOf(web).getJavascriptInterface("xys") ?: error("no xys bridge")
        // The method is chosen by name and argument count alone, so the first overload with that
        // count wins.
        val method = bridge.javaClass.methods.firstOrNull { it.name == args[0] && it.parameterCount == args.size - 1 }
            ?: error("xys has no ${args[0]} with ${args.size - 1} arguments")
        val params = method.parameterTypes.mapIndexed { i, t ->
            val a = args[i + 1]
            // Word text becomes Int, Boolean or Double when the parameter is that primitive,
            // otherwise it stays a String. For example, `js play 3 true` calls play(3, true).
            when (t) { Int::class.java -> a.toInt(); Boolean::class.java -> a.toBoolean(); Double::class.java -> a.toDouble(); else -> a }
        }
        val result = method.invoke(bridge, *params.toTypedArray())
        println("<- js ${if (method.returnType == Void.TYPE) "done" else AppHarness.show(result)}")
        h.idle()
    }

    private fun topWebView(): WebView? = h.activities.lastOrNull { !it.get().isFinishing }?.let { find(it.get().window.decorView) }

    /**
     * Falls back to MainActivity when no other activity is open.
     */
    private fun top(): Activity = h.activities.lastOrNull { !it.get().isFinishing }?.get() ?: h.activity

    /** The user taps an item of the open popup menu, or else the view that shows [text] on the top screen. */
    private fun tapText(text: String) {
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // Looks at the most recent popup menu first and matches item titles exactly.
        val item = menu?.let { m -> (0 until m.menu.size()).map { m.menu.getItem(it) }.firstOrNull { it.title == text } }
        if (item != null) {
            shadowOf(menu).onMenuItemClickListener.onMenuItemClick(item)
        } else {
            // If no menu item matches, the first TextView whose whole text equals the words is
            // clicked.
            val view = views(top().window.decorView).firstOrNull { it is TextView && it.text.toString() == text } ?: error("nothing shows \"$text\"")
            view.performClick()
        }
        h.idle()
    }

    /**
     * Lists the tree depth-first in pre-order, each parent before its children.
     */
    private fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

    private fun find(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it)) }
        else -> null
    }

    /**
     * Keeps only views added through the WindowManager that are not activity decor views, which
     * leaves overlay windows.
     */
    private fun windows(): List<View> =
        (shadowOf(h.app.getSystemService(Context.WINDOW_SERVICE) as WindowManager) as ShadowWindowManagerImpl).views
            .filter { it.javaClass.simpleName != "DecorView" }

    private fun tap(v: View) {
        val t = SystemClock.uptimeMillis()
        // A down and an up at point (10, 10), 50 ms apart, sharing one down time, make a single
        // tap.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        h.idle()
    }

    /** Prints what the app sent to Dart or started, and the state a start left behind. */
    private fun flush() {
        // Answered calls are printed once and then removed, so pending keeps only calls still
        // waiting.
        for (p in pending.filter { it.second.done.count == 0L }) println("<- (${p.first}) ${p.second.text}")
        pending.removeAll { it.second.done.count == 0L }
        for (l in h.drain()) {
            println(l)
            // After each service line, prints the foreground and wake-lock state the start left
            // behind.
            if (l.startsWith("=> service")) service()
        }
        if (ShadowToast.shownToastCount() > toasts) println("=> toast \"${ShadowToast.getTextOfLatestToast()}\"")
        toasts = ShadowToast.shownToastCount()
        for (a in h.activities.map { it.get() }) if (a.isFinishing && finished.add(a)) println("=> activity ${a.javaClass.simpleName} finished")
        val web = topWebView() ?: return
        val now = "${shadowOf(web).lastLoadedUrl} ${shadowOf(web).lastEvaluatedJavascript}"
        // The JavaScript is cut to 120 characters to keep each page line short.
        if (now != page) println("=> page ${shadowOf(web).lastLoadedUrl} js=${shadowOf(web).lastEvaluatedJavascript?.take(120)}")
        page = now
    }

    private fun service() {
        for (s in h.services.values) {
            // Prints the last foreground notification's title and text for each running service.
            val n = shadowOf(s.get()).lastForegroundNotification
            if (n != null) println("   foreground notification \"${n.extras.getString("android.title")}\" \"${n.extras.getCharSequence("android.text")}\"")
        }
        val nm = shadowOf(h.app.getSystemService(NotificationManager::class.java))
        // The wake lock counts as held only when the latest one exists and is held.
        println("   notifications posted: ${nm.allNotifications.size}, wake lock held: ${ShadowPowerManager.getLatestWakeLock()?.isHeld == true}")
    }
}
