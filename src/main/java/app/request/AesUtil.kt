package app.request

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Counterpart of TypedHolder.encryptAes: AES/CBC without padding, the key being the UTF-8 bytes
 * of the key string, and the plain text padded with trailing spaces.
 */
object AesUtil {
    /**
     * With [ivPrefixed] the first 16 bytes of [data] are the IV; otherwise the first 16 key bytes
     * are. The trailing space padding is removed. Errors propagate.
     */
    @JvmStatic
    fun decrypt(ivPrefixed: Boolean, data: ByteArray, key: String?): String {
        val keyBytes = key!!.toByteArray()
        val iv = if (ivPrefixed) data.copyOfRange(0, 16) else keyBytes.copyOf(16)
        val body = if (ivPrefixed) data.copyOfRange(16, data.size) else data
        val cipher = Cipher.getInstance("AES/CBC/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(keyBytes, "AES"), IvParameterSpec(iv))
        return String(cipher.doFinal(body)).trimEnd(' ')
    }
}
