/*
 * Checks that ScanCompletionListener resumes the wrapped continuation with the scanned Uri, or
 * with a failure naming the path when the scanner reports a null Uri. The plain Continuation
 * appends each result, so the results list follows call order.
 */
package app.media

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import x3.ContinuationAdapter
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class ScanCompletionListenerTest {
    @Test
    fun scannedUriResumesAndMissingUriFails() {
        val results = ArrayList<Result<Any?>>()
        val cont = ContinuationAdapter(Continuation(EmptyCoroutineContext) { results += it })
        val uri = Uri.parse("content://media/external/images/media/7")
        ScanCompletionListener(cont, "/sdcard/a.jpg").onScanCompleted("/sdcard/a.jpg", uri)
        ScanCompletionListener(cont, "/sdcard/b.jpg").onScanCompleted("/sdcard/b.jpg", null)
        assertEquals(uri, results[0].getOrNull())
        assertEquals("File /sdcard/b.jpg could not be scanned", results[1].exceptionOrNull()!!.message)
    }
}
