/*
 * Drives DeleteTaskClickListener and DialogCancelListener, each on its own
 * DownloadTaskDeleteActivity, and checks that every path finishes its screen. The test expects ids
 * 102 and 104 to be deleted and 101 to be left alone. Id 103 is marked wifi-only, paused, and
 * resumed by a follow-up posted to the main looper.
 */
package downloaddialog

import android.os.Looper
import com.downloader.core.Downloader
import com.downloader.model.DownloadInfo
import com.ss.android.socialbase.appdownloader.view.DownloadTaskDeleteActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadDialogTest {
    private fun screen() = Robolectric.buildActivity(DownloadTaskDeleteActivity::class.java).create().get()

    @Test
    fun deleteDialogDeletesOrPausesThenFinishes() {
        // One screen per listener, since each call finishes the screen it was given.
        val screens = List(5) { screen() }
        val dl = Downloader.getInstance(screens[0])
        DeleteTaskClickListener(screens[0], false, DownloadInfo(101), 0, 0).onClick(null, 0)
        DeleteTaskClickListener(screens[1], true, DownloadInfo(102), 0, 0).onClick(null, 0)
        val paused = DownloadInfo(103)
        DeleteTaskClickListener(screens[2], true, paused, 0, 1).onClick(null, 0)
        DeleteTaskClickListener(screens[3], false, DownloadInfo(104), 0, 1).onClick(null, 0)
        DialogCancelListener(screens[4]).onCancel(null)
        assertTrue(screens.all { it.isFinishing })
        // Only ids 101 to 104 are compared, so other entries kept by the shared Downloader
        // instance do not matter.
        assertEquals(listOf(102, 104), dl.deleted.filter { it in 101..104 })
        assertTrue(paused.isOnlyWifi)
        assertEquals(listOf(103), dl.paused.filter { it in 101..104 })

        // The follow-up runs 100 ms after the click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(99))
        // At 99 ms the resume has not run; one more millisecond reaches the 100 ms delay.
        assertFalse(103 in dl.resumed)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
        assertTrue(103 in dl.resumed)
    }
}
