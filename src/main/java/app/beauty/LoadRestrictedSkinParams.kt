/*
 * Answers a Flutter method call with the list of skin-parameter ordinals that are restricted on
 * this device. The list is computed once and cached in AdSdkManager._restrictedSkinParams. On the
 * first call, it reads a JSON blacklist from an asset or file path and parses it into a map. If
 * the "delspot_level" list contains Build.MODEL, the REMOVE_SPOT_INTENSITY ordinal is added. Later
 * calls reply with the cached list without reading the file again.
 */
package app.beauty

import ads.AdSdkManager
import android.os.Build
import android.util.Log
import app.gl.KitUtils
import appcontext.AppContextHolder
import com.google.gson.Gson
import core.SkinParamType
import io.flutter.plugin.common.MethodChannel

internal class LoadRestrictedSkinParams(
    private val result: MethodChannel.Result
) {

    fun load() {
        if (AdSdkManager._restrictedSkinParams == null) {
            val restrictedParams = LinkedHashSet<Int>()
            val application = AppContextHolder.application()
            val path = ModelPaths.blacklistPath
            val stream = KitUtils.openAssetOrFile(application, path)
            var json: String? = null
            if (stream != null) {
                try {
                    // The buffer is sized by available(), and one read fills it.
                    val bytes = ByteArray(stream.available())
                    stream.read(bytes)
                    json = String(bytes, Charsets.UTF_8)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        stream.close()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            KitUtils.debug("KIT_FileUtils", "loadStringFromLocal failed path:$path")
            // If json is still null because there was no stream or the read failed, Gson returns
            // null and !! throws NullPointerException, so result is never answered.
            val current = Gson().fromJson(
                json,
                java.util.HashMap::class.java
            )!!
            current.forEach {
                if (it.key == "delspot_level") {
                    (it.value as ArrayList<String>).let {
                        val deviceName = Build.MODEL ?: ""
                        Log.d("FuDeviceUtils", "deviceName: $deviceName")
                        if (it.contains(deviceName)) { // 黑名单
                            restrictedParams.add(SkinParamType.REMOVE_SPOT_INTENSITY.ordinal)
                        }
                    }
                }
            }
            // The LinkedHashSet keeps insertion order and drops duplicates. The cache is set even
            // when the list is empty, so the file is read only once.
            AdSdkManager._restrictedSkinParams = restrictedParams.toList()
        }
        result.success(AdSdkManager._restrictedSkinParams)
    }
}
