package ads

/**
 * Process-wide ad/beauty SDK state.
 */
object AdSdkManager {
    /**
     * Skin-parameter ordinals restricted on this device (LoadRestrictedSkinParams); null until the
     * blacklist was read once.
     */
    @JvmField
    @Volatile
    var _restrictedSkinParams: List<Int>? = null
}
