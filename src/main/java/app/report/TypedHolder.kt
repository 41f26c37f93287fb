/*
 * A single class plays several unrelated roles, picked by `kind`, which each constructor sets; the
 * three untyped slots `first`, `second` and `third` are read differently in each role. Kind 0
 * turns a server response into a ConnectState plan and releases a waiting latch; the other kinds
 * reached through handleResponse build an event JSON from the shared companion state and post it
 * on a new thread. Kind 2 creates and releases an EGL display and context, kinds 3 and 4 expose a
 * source, a sink and cancel, and the remaining helpers read layouts filled through the
 * four-argument constructor. Each method casts the slots to the types it expects, so calling a
 * method that does not match the holder's layout fails with a ClassCastException.
 */
package app.report

import ad.bridge.CompletionCallback
import app.ads.AdSdkManager
import app.ads.PangleInitializer
import app.ads.RealCall
import app.config.ConfigStatus
import app.connection.ConnectionSink
import app.connection.ConnectionSource
import app.connection.Exchange
import app.mediation.MediationAds
import app.post.PostEventRunnable
import app.request.AesUtil
import app.request.Reportable
import app.session.FeatureHolder
import app.session.SessionInfo
import io.flutter.view.TextureRegistry
import okio.BufferedSink
import okio.BufferedSource
import okio.Sink
import okio.Socket
import okio.Source
import okio.buffer
import android.content.Context
import android.content.SharedPreferences
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.util.Log
import com.bykv.vk.openvk.api.proto.ValueSet
import org.json.JSONException
import org.json.JSONObject
import java.nio.charset.Charset
import java.security.NoSuchAlgorithmException
import java.util.HashMap
import java.util.UUID
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class TypedHolder : Reportable, Socket, PangleInitializer, RealCall {
    // Selects the role of this holder; the meaning of first/second/third depends on it.
    @JvmField
    val kind: Int
    @JvmField
    var first: Any? = null
    @JvmField
    var second: Any? = null
    @JvmField
    var third: Any? = null

    constructor(kind: Int) {
        this.kind = kind
    }

    /**
     * Generic constructor: the caller fills the slots directly, and the layouts read by
     * onFinished, encryptAes, getSharedPreferences, reportFailure, hasParams and kind 0 of
     * handleResponse depend on it.
     */
    constructor(
        kind: Int,
        first: Any?,
        second: Any?,
        third: Any?
    ) {
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
    }

    /**
     * Kind 4 wraps an Exchange, with the sink in first, the source in second and the exchange
     * itself in third, which cancel reads.
     */
    constructor(exchange: Exchange) {
        this.kind = 4
        this.third = exchange
        this.first = ConnectionSink(exchange, exchange.connection.streams.sink, -1L)
        this.second = ConnectionSource(exchange, exchange.connection.streams.source, -1L)
    }

    /**
     * Kind 1 is an event reporter: third is the event name, while the event version (second) and
     * the params object (first) stay null unless assigned later.
     */
    constructor(eventName: String) {
        this.kind = 1
        this.third = eventName
    }

    /**
     * Kind 2 leaves the display in first, the context in second and the chosen config in third; it
     * throws when no display can be obtained or initialized, or when no GLES 2 config is found.
     */
    constructor(context: EGLContext?) {
        this.kind = 2
        this.first = EGL14.EGL_NO_DISPLAY
        this.second = EGL14.EGL_NO_CONTEXT
        this.third = null
        if (this.first != EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("EGL already set up")
        }
        // A null argument creates a context that shares no objects with any other context.
        val createThreadObj = context ?: EGL14.EGL_NO_CONTEXT
        val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        this.first = display
        if (display == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        val version = IntArray(2)
        // The major and minor version go into indices 0 and 1 of the same array; on failure first
        // is cleared before throwing.
        val eglInitialize = EGL14.eglInitialize(this.first as EGLDisplay, version, 0, version, 1)
        if (!eglInitialize) {
            this.first = null
            throw RuntimeException("unable to initialize EGL14")
        }
        var eglContext = EGL14.EGL_NO_CONTEXT
        // The GLES 3 attempt counts only when eglGetError reports success; otherwise second keeps
        // EGL_NO_CONTEXT and the GLES 2 fallback below runs.
        val chooseConfig = chooseEglConfig(3)
        if (chooseConfig != null) {
            val attrList = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 3, EGL14.EGL_NONE)
            eglContext = EGL14.eglCreateContext(this.first as EGLDisplay, chooseConfig, createThreadObj, attrList, 0)
            if (EGL14.eglGetError() == EGL14.EGL_SUCCESS) {
                this.third = chooseConfig
                this.second = eglContext
            }
        }
        if (this.second as EGLContext? == EGL14.EGL_NO_CONTEXT) {
            val eglConfig2 = chooseEglConfig(2)
                ?: throw RuntimeException("Unable to find a suitable EGLConfig")
            val attrList2 = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            val eglContext2 = EGL14.eglCreateContext(this.first as EGLDisplay, eglConfig2, createThreadObj, attrList2, 0)
            checkEglError("eglCreateContext")
            this.third = eglConfig2
            this.second = eglContext2
        }
        // The query reads back the client version the context actually got, so the log shows 3 or
        // 2 depending on which path succeeded.
        val values2 = IntArray(1)
        EGL14.eglQueryContext(this.first as EGLDisplay, this.second as EGLContext?, EGL14.EGL_CONTEXT_CLIENT_VERSION, values2, 0)
        Log.d("KIT_GlUtil", "EGLContext created, client version " + values2[0])
    }

    /**
     * Kind 8 keeps a fresh map in first, a private lock object in third and the registry in
     * second.
     */
    constructor(textureRegistry: TextureRegistry?) {
        this.kind = 8
        this.first = HashMap<Any?, Any?>()
        this.third = Any()
        this.second = textureRegistry
    }

    /**
     * The buffers are created once here, so source and sink return the same buffered objects on
     * every access.
     */
    constructor(socket: Socket) {
        this.kind = 3
        this.first = socket
        this.second = socket.source.buffer()
        this.third = socket.sink.buffer()
    }

    /**
     * Marks the plan with the same code handleResponse stores on an exception, then counts down
     * the latch so that a waiting thread can continue.
     */
    override fun onFinished() {
        (first as ConnectState).currPlan.code = "51128"
        (third as CountDownLatch).countDown()
    }

    /**
     * The slots hold the cipher transformation (first), the charset name used for the IV (second)
     * and the key algorithm (third); the key bytes use the default charset. Only
     * NoSuchAlgorithmException yields null, and every other failure propagates.
     */
    @Throws(Exception::class)
    fun encryptAes(
        data: String?,
        userKey: String?,
        iv: String?
    ): ByteArray? {
        if (data == null || data.isEmpty()) {
            throw Exception("Empty string")
        }
        try {
            var original = data
            val charset = Charset.forName(this.second as String?)
            val iv2 = IvParameterSpec(iv!!.toByteArray(charset))
            val sec2 = SecretKeySpec(userKey!!.toByteArray(), this.third as String?)
            // Space padding always adds 1 to 16 bytes: 20 bytes gives 16 - 4 = 12 spaces, for 32
            // bytes in total, and 16 bytes gives 16 more spaces.
            val padding = 16 - data.toByteArray().size % 16
            var i = 0
            while (i < padding) {
                original += " "
                i++
            }
            val encryptCipher = Cipher.getInstance(first as String?)
            encryptCipher.init(Cipher.ENCRYPT_MODE, sec2, iv2)
            return encryptCipher.doFinal(original.toByteArray())
        } catch (ex: NoSuchAlgorithmException) {
            AdSdkManager.logError("oauth_", ex.toString())
            return null
        }
    }

    /**
     * Kind 3 cancels the socket; every other kind is cast as an Exchange in third, so only the
     * layout from the Exchange constructor works there.
     */
    override fun cancel() {
        when (this.kind) {
            3 -> (this.first as Socket).cancel()
            else -> (this.third as Exchange).connection.cancel()
        }
    }

    /**
     * Lazy loading with a double check: first holds the Context, second caches the preferences and
     * third is the lock; the result is null while no Context is set.
     */
    fun getSharedPreferences(): SharedPreferences? {
        var sharedPreferences = this.second as SharedPreferences?
        if (sharedPreferences != null) {
            return sharedPreferences
        }
        // Reading second again inside the lock keeps two racing threads from both loading and
        // assigning the preferences.
        synchronized(this.third!!) {
            sharedPreferences = this.second as SharedPreferences?
            if (sharedPreferences == null) {
                var context = this.first as Context?
                if (context != null) {
                    sharedPreferences = context.getSharedPreferences("shared_msg_sdk", Context.MODE_PRIVATE)
                    this.second = sharedPreferences
                }
            }
            return sharedPreferences
        }
    }

    fun chooseEglConfig(version: Int): EGLConfig? {
        // Asks for 8-bit RGBA, adding the ES3 bit when version is 3 or more; the placeholder pair
        // at indices 10 and 11 is overwritten below, ahead of the final EGL_NONE terminator.
        val attrList = intArrayOf(EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE,
            if (version >= 3) EGL14.EGL_OPENGL_ES2_BIT or EGLExt.EGL_OPENGL_ES3_BIT_KHR else EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE, 0, EGL14.EGL_NONE)
        // EGL_RECORDABLE_ANDROID = true
        attrList[10] = EGLExt.EGL_RECORDABLE_ANDROID
        attrList[11] = 1
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        // At most one config is requested; a successful call with zero matches leaves configs[0]
        // null, which the constructor treats as no config.
        val result =
            EGL14.eglChooseConfig(this.first as EGLDisplay?, attrList, 0, configs, 0, configs.size, numConfigs, 0)
        if (!result) {
            Log.w("KIT_GlUtil", "unable to find RGB8888 / $version EGLConfig")
            return null
        }
        return configs[0]
    }

    /**
     * first is an AtomicBoolean shared with other reporters, and second is the callback;
     * compareAndSet lets only the first report invoke the callback, and later calls are ignored.
     */
    fun reportFailure(code: Int, msg: String?) {
        val done = this.first as AtomicBoolean
        val callback = this.second as CompletionCallback
        val message = "code=$code, msg=$msg"
        if (done.compareAndSet(false, true)) {
            callback.invoke(false, false, message)
        }
    }

    /**
     * Only kind 2 acts: a display still set means releaseGl was never called, so it is called
     * here.
     */
    @Throws(Throwable::class)
    fun finalize() {
        when (this.kind) {
            2 -> if (this.first as EGLDisplay? != EGL14.EGL_NO_DISPLAY) {
                Log.w("KIT_GlUtil", "WARNING: EglCore was not explicitly released -- state may be leaked")
                releaseGl()
            }
            else -> {}
        }
    }

    /**
     * Unbinds the current context, then destroys it, releases the thread and terminates the
     * display; resetting the slots makes a second call skip the EGL calls and leaves finalize with
     * nothing to do.
     */
    fun releaseGl() {
        if (first != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(first as EGLDisplay?, EGL14.EGL_NO_SURFACE,
                EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(first as EGLDisplay?, second as EGLContext?)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(first as EGLDisplay?)
        }
        this.first = EGL14.EGL_NO_DISPLAY
        this.second = EGL14.EGL_NO_CONTEXT
        this.third = null
    }

    /**
     * first is read as a ValueSet, and the result is false when it is null or empty.
     */
    fun hasParams(): Boolean {
        return with(this.first as ValueSet?) {
            this != null && !this.isEmpty()
        }
    }

    override fun handleResponse(response: String) {
        when (this.kind) {
            // A result of "0" means data is hex text, decrypted with the key in second into JSON
            // holding accessCode; any other result becomes the code, and any parse or decrypt
            // error sets the exception code. The plan is written and the latch released in every
            // case.
            0 -> {
                var accessCode = ""
                var code = "01128"
                try {
                    val json = JSONObject(response)
                    val result = json.getInt("result").toString()
                    if ("0" == result) {
                        val hex: String = json.getString("data")
                        // Odd-length hex gets a leading zero: "abc" becomes "0abc", which decodes
                        // to the two bytes 0x0a and 0xbc.
                        var evenHex = if (hex.length % 2 != 0) {
                            "0$hex"
                        } else hex
                        val encrypted = ByteArray(evenHex.length / 2)
                        for (i in encrypted.indices) {
                            encrypted[i] =
                                Integer.parseInt(evenHex.substring(i * 2, i * 2 + 2), 16).toByte()
                        }
                        val decrypted = AesUtil.decrypt(false, encrypted, second as String?)
                        accessCode = JSONObject(decrypted).getString("accessCode")
                    } else {
                        code = result
                    }
                } catch (e: Exception) {
                    code = "51128"
                }
                val plan = (this.first as ConnectState).currPlan
                plan.accessCode = accessCode
                plan.code = code
                plan.type = "2"
                plan.channel = "2"
                plan.retry = 0
                plan.timestamp = System.currentTimeMillis()
                (third as CountDownLatch).countDown()
            }
            else -> {
                // The response argument is passed on to PostEventRunnable and serves as the log
                // tag if building the payload fails.
                val TAG = "Convert:EventReport"
                if (MediationAds.logConfig.debug) Log.d(TAG, "post")
                // commonParams is shared and changed in place, so the oaid, u_t and inode values
                // put here also appear in the header of every later event.
                val common = commonParams
                if (null != common) {
                    try {
                        common.put("oaid", oaid)
                    } catch (e: JSONException) {
                        val log = "update params failed" + e.message
                        if (MediationAds.logConfig.debug) Log.d(TAG, log)
                    }
                }
                // Version "3" skips u_t, and otherwise the plan is attached only when its code is
                // "01128", the value handleResponse keeps when decryption succeeds.
                if (second as String? != "3") {
                    try {
                        val plan = OaidProvider.currentPlan()
                        if (plan.code == "01128" && common != null) {
                            val oaidConnectPlanInfo = JSONObject(plan.buildReportData().toString())
                            common.put("u_t", oaidConnectPlanInfo)
                        }
                    } catch (e: Exception) {
                        val log = "update uaid params failed" + e.message
                        if (MediationAds.logConfig.debug) Log.d(TAG, log)
                    }
                }
                if (common != null) {
                    try {
                        val inodeInfo = FeatureHolder.instance.features
                        common.put("inode", inodeInfo.contentToString())
                    } catch (e: Exception) {
                        val log = "update featureV2 params failed" + e.message
                        if (MediationAds.logConfig.debug) Log.d(TAG, log)
                    }
                }
                // Event "start" with version "2" gives "start2"; a null version gives just
                // "start".
                val requestType = (this.third as String) + (this.second as String? ?: "")
                try {
                    val jSONObject = JSONObject()
                    jSONObject.put("header", common)
                    jSONObject.put("event_name", this.third as String)
                    jSONObject.put("local_time", System.currentTimeMillis().toString())
                    jSONObject.put("sdk_init_time", MediationAds.initTime.toString())
                    jSONObject.put("oaid_callback_time", oaidCallbackTime.toString())
                    jSONObject.put("inode_callback_time", inodeCallbackTime.toString())
                    jSONObject.put("config_callback_time", ConfigStatus.callbackTime.toString())
                    jSONObject.put("event_version", this.second as String?)
                    // The session id is created on the first event that finds it blank and is
                    // reused after that.
                    if (SessionInfo.sessionId.isBlank()) {
                        SessionInfo.sessionId = UUID.randomUUID().toString()
                    }
                    jSONObject.put("session_id", SessionInfo.sessionId)
                    jSONObject.put("session_num", SessionInfo.sessionNum)
                    // A null params object makes put remove the key, so "params" is left out of
                    // the payload.
                    val it = this.first as JSONObject?
                    jSONObject.put("params", it?.toString())
                    // Each report starts its own thread; any failure while building the payload is
                    // only logged, and only in debug mode.
                    Thread(PostEventRunnable(requestType, jSONObject, response)).start()
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    val errorLog =
                        "create request params failed, eventName: " + requestType + " error:" + ex.message
                    if (MediationAds.logConfig.debug) Log.d(response, errorLog)
                }
            }
        }
    }

    /**
     * Kind 3 returns the buffered socket source; every other kind assumes the ConnectionSource set
     * by the Exchange constructor.
     */
    override val source: Source
        get() = when (this.kind) {
            3 -> this.second as BufferedSource
            else -> this.second as ConnectionSource
        }

    override val sink: Sink
        get() = when (this.kind) {
            3 -> this.third as BufferedSink
            else -> this.first as ConnectionSink
        }


    /**
     * Shared by every holder: the callback times and oaid are written elsewhere and read into each
     * event payload.
     */
    companion object {
        @JvmField
        @Volatile
        var oaidCallbackTime: Long = -1
        @JvmField
        @Volatile
        var oaid: String = ""

        @JvmField
        var inodeCallbackTime: Long = -1

        /**
         * The error is shown in hex, so EGL_BAD_ALLOC (0x3003) reads as "EGL error: 0x3003".
         */
        @JvmStatic
        fun checkEglError(msg: String?) {
            val error = EGL14.eglGetError()
            if (error != EGL14.EGL_SUCCESS) {
                throw RuntimeException("$msg: EGL error: 0x" + Integer.toHexString(error))
            }
        }

        @JvmField
        var commonParams: JSONObject? = null

    }
}
