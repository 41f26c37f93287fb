package core

/**
 * Skin parameters that a device blacklist can restrict. The ordinal is what Dart receives.
 */
enum class SkinParamType {
    REMOVE_SPOT_INTENSITY
}
