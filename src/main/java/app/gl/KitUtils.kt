/*
 * Gathers level-gated wrappers around Android logging, a tolerant double comparison, and a helper
 * that reads an asset, or else a file at the same path, into memory. Each log method writes only
 * when logLevel is declared no later than that method's level in LogLevel.
 */
package app.gl

import android.content.Context
import android.util.Log

import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

import kotlin.math.absoluteValue

object KitUtils {

    var logLevel = LogLevel.OFF

    fun debug(tag: String, msg: String) {
        if (logLevel.ordinal <= LogLevel.DEBUG.ordinal) {
            Log.d(tag, msg)
        }
    }

    fun almostEqual(a: Double, b: Double): Boolean {
        // Differences under 0.001 count as equal, so 1.0 and 1.0005 match but 1.0 and 1.002 do
        // not. The limit is a Float widened to Double, so it is not exactly 0.001.
        return (a - b).absoluteValue < 0.001f
    }

    fun error(tag: String, msg: String) {
        if (logLevel.ordinal <= LogLevel.ERROR.ordinal) {
            Log.e(tag, msg)
        }
    }

    fun info(tag: String, msg: String) {
        if (logLevel.ordinal <= LogLevel.INFO.ordinal) {
            Log.i(tag, msg)
        }
    }

    fun verbose(tag: String, msg: String) {
        if (logLevel.ordinal <= LogLevel.TRACE.ordinal) {
            Log.v(tag, msg)
        }
    }

    fun readBundleBytes(context: Context, path: String): ByteArray? {
        openAssetOrFile(context, path)?.let { inputStream ->
            try {
                // The buffer is sized by available() and filled by a single read call, then
                // returned whatever count that read reports.
                val buffer = ByteArray(inputStream.available())
                inputStream.read(buffer)
                return buffer
            } catch (e: Exception) {
                // Any read exception is printed, and the method falls through to the failure log
                // and null. The finally block closes the stream on both paths.
                e.printStackTrace()
            } finally {
                try {
                    inputStream.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        debug("KIT_FileUtils", "loadBundleFromLocal failed path:$path")
        return null
    }

    fun openAssetOrFile(context: Context, path: String): InputStream? {
        // A blank path returns null without touching assets or files. Otherwise assets are tried
        // first, and the path is opened as a file only if that throws IOException.
        if (path.isBlank()) return null

        return try {
            context.assets.open(path)
        } catch (e: IOException) {
            try {
                FileInputStream(path)
            } catch (e: IOException) {
                null
            }
        }
    }
}
