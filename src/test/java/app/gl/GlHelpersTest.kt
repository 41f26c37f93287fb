/*
 * Checks small GL and asset helpers under Robolectric: GlUtil logs a uniform location of -1 but
 * not a valid one, KitUtils.almostEqual accepts a difference of 0.0005 but not 0.002, and
 * readBundleBytes reads from an asset path or a file path and gives null once the file is gone.
 */
package app.gl

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class GlHelpersTest {
    /**
     * Collects the messages that Robolectric's ShadowLog captured for one tag.
     */
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun glUtilLogsAMissingLocation() {
        GlUtil.checkUniformLocation(2, "aPosition")
        GlUtil.checkUniformLocation(-1, "yTex")
        assertEquals(listOf("Unable to locate 'yTex' in program"), logged("KIT_GlUtil"))
    }

    @Test
    fun kitUtilsComparesAndReadsBundles() {
        assertTrue(KitUtils.almostEqual(1.0, 1.0005))
        assertFalse(KitUtils.almostEqual(1.0, 1.002))
        val context = RuntimeEnvironment.getApplication()
        // The expected bytes are read from the source tree, so the test relies on the module
        // directory being the working directory.
        assertArrayEquals(File("src/main/assets/config/blackList.json").readBytes(), KitUtils.readBundleBytes(context, "config/blackList.json"))
        val file = File.createTempFile("item", ".bundle").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertArrayEquals(byteArrayOf(1, 2, 3), KitUtils.readBundleBytes(context, file.path))
        file.delete()
        assertNull(KitUtils.readBundleBytes(context, file.path))
        // A blank name matches neither an asset nor a file, and the result is null.
        assertNull(KitUtils.openAssetOrFile(context, " "))
    }
}
