package app.session

/**
 * Device feature values ("inode" of the event report); empty until collected.
 */
class FeatureHolder {
    @Volatile
    var features: LongArray = LongArray(0)

    companion object {
        @JvmField
        val instance = FeatureHolder()
    }
}
