/*
 * Checks how WxSendCallback answers its reply depending on its first argument. As a
 * SendReqCallback with 1, it passes on the send's success flag. As a CompletionListener with 2, it
 * posts the answer to the main looper, so the reply stays empty until the looper idles and then
 * reads "success null". ResultReply with 1 answers true when run.
 */
package wechat

import android.os.Looper
import callback.CompletionListener
import com.galnorex.game.ren.xing_liao.AppHarness
import com.tencent.mm.opensdk.openapi.SendReqCallback
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WxSendCallbackTest {
    @Test
    fun weChatCallbacksAnswerTheirCall() {
        // As the WeChat plugin hands them to IWXAPI.sendReq and to its completion step
        val sent = AppHarness.Reply()
        val callback: SendReqCallback = WxSendCallback(1, sent)
        callback.onSendFinish(true)
        assertEquals(true, sent.value)

        val done = AppHarness.Reply()
        val listener: CompletionListener = WxSendCallback(2, done)
        // Completing on another thread and joining it shows that the answer was posted, not given
        // on the calling thread.
        Thread { listener.onComplete() }.apply { start(); join() }
        assertEquals("(no answer)", done.text)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("success null", done.text)

        val other = AppHarness.Reply()
        ResultReply(1, other).run()
        assertEquals(true, other.value)
    }
}
