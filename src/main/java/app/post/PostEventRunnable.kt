package app.post

import android.util.Log
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Posts one event report: [body] as JSON to [endpoint], with [requestType] in the "type" query
 * parameter. Failures are logged under the tag [logTag]; nothing is retried.
 */
class PostEventRunnable(val requestType: String, val body: JSONObject, val logTag: String) : Runnable {

    override fun run() {
        val url = endpoint
        if (url.isNullOrBlank()) {
            Log.w(logTag, "no report endpoint set, $requestType not sent")
            return
        }
        try {
            val httpUrl = url.toHttpUrl().newBuilder().addQueryParameter("type", requestType).build()
            val request = Request.Builder().url(httpUrl).post(body.toString().toRequestBody(JSON)).build()
            client.newCall(request).execute().use {
                if (!it.isSuccessful) Log.w(logTag, "post $requestType failed: HTTP ${it.code}")
            }
        } catch (e: Exception) {
            Log.w(logTag, "post $requestType failed: $e")
        }
    }

    companion object {
        /**
         * The report endpoint, from the system property "app.report.url" unless set; none means
         * nothing is sent.
         */
        @JvmField
        @Volatile
        var endpoint: String? = System.getProperty("app.report.url")

        private val JSON = "application/json; charset=utf-8".toMediaType()
        private val client by lazy { OkHttpClient() }
    }
}
