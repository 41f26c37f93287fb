/*
 * Runs one deferred setup or cleanup step on target, chosen by opcode. The steps are: re-applying
 * a feature's enabled flag, tearing down a face controller's instances, scenes and texture items,
 * adjusting a texture manager for tall screens, clearing named textures, or releasing all effect
 * items.
 */
package app.oaid

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager
import app.gl.KitUtils
import com.faceunity.wrapper.faceunity
import core.AiModelLoader
import effect.EffectItemManager
import face.FaceController
import sdk.SdkItem
import texture.TextureManager

/**
 * Deferred task; [opcode] selects the action performed on [target].
 */
class DispatchTask(val target: Any, val opcode: Int) : () -> Unit {

    override fun invoke(): Unit {
        when (opcode) {
            // Reads enabled when the task runs, not when it is queued, so the latest flag is the
            // one applied.
            0 -> (target as FeatureController).let { it.renderer.setFeatureEnabled(it.instanceId, it.enabled) }
            // Teardown order is instances, then scenes, then SDK items named by texture keys; each
            // map is cleared after its loop finishes.
            1 -> (target as FaceController).let { inst ->
                inst.textures.let { tex ->
                    inst.scenes.let { scenes ->
                        inst.items.let { items ->
                            for ((_, value) in items) {
                                // Map values are numbers and are narrowed to Int for the native
                                // call.
                                val k = value.toInt()
                                KitUtils.verbose("KIT_SDKController", "fuDestroyInstance   instanceId:$k")
                                KitUtils.debug("KIT_SDKController", "fuDestroyInstance   instanceId:$k   res:${faceunity.fuDestroyInstance(k)}")
                            }
                            items.clear()
                        }
                        for ((_, value) in scenes) {
                            val k = value.toInt()
                            KitUtils.verbose("KIT_SDKController", "fuDestroyScene   sceneId:$k")
                            KitUtils.debug("KIT_SDKController", "fuDestroyScene   sceneId:$k   res:${faceunity.fuDestroyScene(k)}")
                        }
                        scenes.clear()
                    }
                    // A texture key with no SDK entry, a null item or an id that is not positive
                    // destroys nothing.
                    for ((key, _) in tex) {
                        val key = key as String
                        if (inst.sdk.itemMap.containsKey(key)) {
                            val id = (inst.sdk.itemMap[key] as SdkItem?)?.id ?: 0
                            if (id > 0) inst.sdk.destroyItems(intArrayOf(id))
                        }
                    }
                    tex.clear()
                }
            }
            2 -> (target as TextureManager).let { mgr ->
                AiModelLoader.context.value.getSystemService(Context.WINDOW_SERVICE).let { service ->
                    val wm = service as WindowManager
                    val display = wm.defaultDisplay
                    val displayMetrics = DisplayMetrics()
                    display.getMetrics(displayMetrics)
                    // Ratio is height over width. 2400x1080 gives about 2.22, above 16/9 (about
                    // 1.78), so edge_distance becomes 0.1. 1920x1080 equals 16/9 exactly and is
                    // left alone, as is any landscape display, whose ratio is below 1.
                    val scaleRatio = displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels.toFloat()
                    if (scaleRatio > 16f / 9) {
                        // screen taller than 16:9
                        mgr.setParam(0.1, "edge_distance")
                    }
                }
            }
            3 -> (target as TextureManager).let { mgr ->
                mgr.clearTexture("")
            }
            4 -> (target as EffectItemManager).let { mgr ->
                mgr.releaseAll()
            }
            else -> (target as TextureManager).let { mgr ->
                mgr.clearTexture("tex_template")
                mgr.clearTexture("tex_input")
            }
        }
    }
}
