/*
 * Runs one deferred operation chosen by opcode and casts owner, key and value to the types that
 * opcode expects, so a wrong combination fails only when the task is invoked. Opcodes 0 and 1 push
 * a feature parameter, 5 loads feature data into a renderer, and 3 and 6 release a scene or item
 * and count down a latch. Opcode 2 checks that the holder is current and posts a new task with
 * opcode 8, which the last branch handles by rebinding an effect manager's key-to-path entry.
 */
package app.oaid

import app.gl.KitUtils
import com.faceunity.wrapper.faceunity
import data.ControlBundle
import data.FeatureData
import data.RecentsPreviewTask
import effect.EffectItemManager
import face.FaceController
import feature.EffectHolder
import java.io.Serializable
import java.util.concurrent.CountDownLatch
import render.Renderer
import sdk.SdkDispatcher

/**
 * Deferred task; [opcode] selects the action performed with [owner], [key] and [value].
 */
class ActionTask(val opcode: Int, val owner: Any, val key: Any?, val value: Any?) : () -> Unit {

    /**
     * Builds opcode 4; the renderer goes into value and the preview task into owner.
     */
    constructor(recents: RecentsPreviewTask, renderer: Renderer, key: String) : this(4, recents, key, renderer)

    override fun invoke(): Unit {
        when (opcode) {
            0 -> (owner as FeatureController).let { it.renderer.setFeatureParam(it.instanceId, key as String, value) }
            1 -> (owner as FeatureController).let { it.renderer.setFeatureSerializableParam(it.instanceId, key as String, value as Serializable) }
            2 -> (owner as EffectHolder).let { holder ->
                val manager = holder.rendererLazy.value
                val sign = holder.instanceId
                val name = key as String
                val bundle = value as ControlBundle?
                KitUtils.info(manager.tag, "updateItemBundle sign:${sign == manager.lastTime}  key:$name  path:${bundle?.path}")
                // The update is forwarded only while the holder's instanceId still equals the
                // manager's lastTime; on a mismatch it is logged above and dropped.
                if (sign == manager.lastTime) {
                    // Opcode 8 reaches the else branch, which casts owner to EffectItemManager, so
                    // manager must be one.
                    manager.postTask(1, ActionTask(8, manager, name, bundle))
                }
            }
            // Cleanup runs only for a live scene (sceneId above zero), and the id is then set to
            // -1 so a repeat does nothing; the latch is counted down in every case, so a waiting
            // thread is released.
            3 -> (key as FaceController).let { f ->
                if (f.sceneId > 0) {
                    (value as DispatchTask).invoke()
                    f.sdk.release(f.sceneId)
                    f.sceneId = -1
                }
                (owner as CountDownLatch).countDown()
            }
            4 -> (value as Renderer).let { item ->
                (key as String).let { name ->
                    (owner as RecentsPreviewTask).let { task ->
                        val itemId = item.itemId
                        val texId = task.data
                        val w = task.width
                        val h = task.height
                        KitUtils.verbose("KIT_SDKController", "fuCreateTexForItem  item:$itemId    name:$name   width:$w   height:$h")
                        faceunity.fuCreateTexForItem(itemId, name, texId, w, h).let { res ->
                            KitUtils.debug("KIT_SDKController", "fuCreateTexForItem  item:$itemId    name:$name   width:$w   height:$h  res:$res")
                        }
                    }
                }
            }
            // The stamp is taken once, so the value stored in lastTime and the value passed to
            // dispatchPending are the same.
            5 -> System.nanoTime().let { stamp ->
                (owner as Renderer).let { r ->
                    r.lastTime = stamp
                    r.callback = key as AdEventRouter?
                    r.load(value as FeatureData)
                    if (!r.isBusy) r.callback?.dispatchPending(stamp)
                }
            }
            // lastTime is set to -99 even when there is no item; the item is released only if
            // itemId is positive, and itemId is then reset to -1.
            6 -> (key as Renderer).let { r ->
                r.lastTime = -99
                if (r.itemId > 0) {
                    (value as (() -> Unit)?)?.invoke()
                    r.sdk.release(r.itemId)
                    r.itemId = -1
                }
                (owner as CountDownLatch).countDown()
            }
            7 -> (owner as Renderer).let { r ->
                KitUtils.info(r.tag, "setItemParamBackground  key:${key as String}  value:${value as Serializable}")
                r.setParam(value, key)
            }
            else -> (value as ControlBundle?).let { b ->
                (owner as EffectItemManager).let { mgr ->
                    val itemMap = mgr.keyToPath
                    val dataMap = mgr.pathToId
                    val key = key as String
                    // Compares the key's current path with the new bundle. With no path and a
                    // bundle, a new item is bound; with a path and a null bundle, the entry is
                    // removed; with a different path, the item is swapped. An equal path, or both
                    // null, does nothing. For example, a key mapped to x with a bundle path of y
                    // removes x and then binds y's id.
                    val path = itemMap[key]
                    if (path == null && b != null) {
                        val itemId = mgr.sdk.findItem(b.name, b.path)
                        // Both maps are updated only when the manager's own item and the found
                        // item are positive, so a failed lookup leaves the key unmapped.
                        if (mgr.itemId > 0 && itemId > 0) {
                            mgr.itemId.let { SdkDispatcher.bindItems(it, intArrayOf(itemId)) }
                            dataMap[b.path] = itemId
                            itemMap[key] = b.path
                        }
                    } else if (path != null && b == null) {
                        mgr.removeKey(key, path)
                    } else if (path != null && b != null && path != b.path) {
                        // The new item is looked up before the old one is removed; if the lookup
                        // fails, the old binding is still gone.
                        val itemId = mgr.sdk.findItem(b.name, b.path)
                        mgr.removeKey(key, path)
                        if (mgr.itemId > 0 && itemId > 0) {
                            mgr.itemId.let { SdkDispatcher.bindItems(it, intArrayOf(itemId)) }
                            dataMap[b.path] = itemId
                            itemMap[key] = b.path
                        }
                    }
                }
            }
        }
    }
}
