/*
 * Holds the shared beauty settings as a singleton and pushes them into the BeautyController.
 * applyBaseParams builds slimming params from one bundle at a fixed strength, and
 * applyAdvancedParams builds skin params from a second bundle, with modes that depend on
 * modeLevel. Both read enabled when they are called, so it must be set before calling them for the
 * switch to take effect.
 */
package app.beauty

import builder.ControlParamsBuilder
import bundle.ControlBundle
import kit.AiProcessor
import kit.BeautyController
import params.ControlParams
import skin.SkinParamKey
import skin.SkinParamMode

object BeautyEffects {
    val controller = AiProcessor.getInstance()

    @Volatile
    var initialized = false
    val beautyController = BeautyController.getInstance()
    var deviceRotation = 0

    var enabled = true

    /**
     * Any value above 1 switches the four skin keys in applyAdvancedParams to their alternate
     * modes; the default of 2 does this.
     */
    var modeLevel = 2

    fun applyBaseParams() {
        val bundle = ControlBundle(ModelPaths.slimBundlePath)
        val slimParams = ControlParams(bundle)
        // The strength is fixed here and does not change with modeLevel.
        slimParams.strength = 0.5
        slimParams.setEnable(enabled)
        beautyController.setControlParams(slimParams)
    }

    fun applyAdvancedParams() {
        val bundleAdvanced = ControlBundle(ModelPaths.beautyBundlePath)
        val beautyParams = ControlParamsBuilder(bundleAdvanced).apply {
            // At modeLevel 1 or below, the builder keeps whatever modes it defaults to.
            if (modeLevel > 1) {
                setParamMode(SkinParamKey.REMOVE_POUCH_INTENSITY, SkinParamMode.MODE2)
                setParamMode(SkinParamKey.REMOVE_NASOLABIAL_FOLDS_INTENSITY, SkinParamMode.MODE2)
                setParamMode(SkinParamKey.EYE_ENLARGING_INTENSITY, SkinParamMode.MODE3)
                setParamMode(SkinParamKey.MOUTH_INTENSITY, SkinParamMode.MODE3)
            }
        }
        beautyParams.setEnable(enabled)//美化参数总开关
        beautyController.setAdvancedParams(beautyParams)
    }
}
