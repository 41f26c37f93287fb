package app.gl

import android.opengl.GLES20
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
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
    private fun logged(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun glUtilMakesShadersAndFramebuffersAndLogs() {
        assertNotEquals(0, GlUtil.compileShader(GLES20.GL_VERTEX_SHADER, "void main() {}"))
        val tex = IntArray(1)
        val fbo = IntArray(1)
        GlUtil.createFramebuffer(480, 600, tex, fbo)
        assertTrue(tex[0] > 0 && fbo[0] > 0)
        GlUtil.checkUniformLocation(2, "aPosition")
        GlUtil.checkUniformLocation(-1, "yTex")
        assertEquals(listOf("Unable to locate 'yTex' in program"), logged("KIT_GlUtil"))
    }

    @Test
    fun kitUtilsLogsByLevelComparesAndReadsBundles() {
        KitUtils.debug("KIT_T", "off")
        KitUtils.logLevel = LogLevel.INFO
        KitUtils.debug("KIT_T", "debug")
        KitUtils.info("KIT_T", "info")
        KitUtils.error("KIT_T", "error")
        KitUtils.logLevel = LogLevel.OFF
        assertEquals(listOf("info", "error"), logged("KIT_T"))
        assertTrue(KitUtils.almostEqual(1.0, 1.0005))
        assertFalse(KitUtils.almostEqual(1.0, 1.002))
        val context = RuntimeEnvironment.getApplication()
        assertArrayEquals(File("src/main/assets/config/blackList.json").readBytes(), KitUtils.readBundleBytes(context, "config/blackList.json"))
        val file = File.createTempFile("item", ".bundle").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        assertArrayEquals(byteArrayOf(1, 2, 3), KitUtils.readBundleBytes(context, file.path))
        file.delete()
        assertNull(KitUtils.readBundleBytes(context, file.path))
        assertNull(KitUtils.openAssetOrFile(context, " "))
    }
}
