/*
 * A no-argument function object whose call builds or fetches one thing chosen by the type given at
 * construction. The result comes back as Any?, so callers must know which type each code yields.
 * Codes 0 to 4 create new instances. Code 5 initializes a shared AdInitCallback and returns Unit.
 * Code 6 returns the JSON media type or null. Codes 7 to 13 each return the result of one call.
 * Any other code returns the constant 33554432.
 */
package app.beauty

import androidx.activity.ImmLeaksCleaner
import androidx.activity.result.ActivityResultRegistry
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import core.ApiClient
import core.ApiConfig
import core.ApiResponseCache
import core.CountryFilter
import io.flutter.plugins.imagepicker.ImagePickerApi
import io.flutter.plugins.sharedpreferences.SharedPreferencesAsyncApi
import io.flutter.plugins.urllauncher.UrlLauncherApi
import kit.AdInitCallback
import okhttp3.MediaType.Companion.toMediaType

class ServiceFactory(val type: Int) : () -> Any? {
    override fun invoke(): Any? {
        return when (type) {
            0 -> ApiClient()
            1 -> CountryFilter()
            2 -> ApiResponseCache()
            3 -> ApiConfig()
            4 -> OrientationListener()
            5 -> {
                run  {
                    // The instance is checked again inside the class lock, so two threads that
                    // both see null create only one instance.
                    if (AdInitCallback.instance == null) {
                        synchronized(AdInitCallback::class.java) {
                            if (AdInitCallback.instance == null) {
                                AdInitCallback.instance = AdInitCallback() }
                        }
                    }
                    AdInitCallback.instance!!
                }.initialize()
                // Code 5 returns Unit, not the callback itself.
                Unit
            }
            6 -> {
                try {
                    "application/json; charset=utf-8".toMediaType()
                } catch (ignored: Throwable) {
                    null
                }
            }
            7 -> {
                unnamed.ServiceHolder()
            }

            8 -> {
                ImmLeaksCleaner.a()
            }
            9 -> {
                ActivityResultRegistry.a()
            }
            10 -> {
                ImagePickerApi.g()
            }
            11 -> {
                SharedPreferencesAsyncApi.k()
            }

            12 -> {
                UrlLauncherApi.c()
            }

            13 -> {
                DiffDevOAuthFactory.getDiffDevOAuth()
            }
            else -> 33554432
        }
    }
}
