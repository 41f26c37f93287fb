/* Stand-in for the FaceUnity face-beautification parameter keys (not on Maven Central). */
package skin;

public enum SkinParamKey {
    REMOVE_POUCH_INTENSITY,
    REMOVE_NASOLABIAL_FOLDS_INTENSITY,
    EYE_ENLARGING_INTENSITY,
    MOUTH_INTENSITY
}
