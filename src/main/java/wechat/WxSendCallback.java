package wechat;

import callback.CompletionListener;

import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.openapi.SendReqCallback;

import io.flutter.plugin.common.MethodChannel;

/**
 * Completes a Flutter {@code Result}: with the send outcome when a WeChat request finishes,
 * or with null, on the main looper, on completion.
 */
public final class WxSendCallback implements CompletionListener, SendReqCallback {

    public final MethodChannel.Result result;
    public final int type;

    public WxSendCallback(int type, MethodChannel.Result result) {
        this.type = type;
        this.result = result;
    }

    @Override
    public void onSendFinish(boolean success) {
        // Replies directly on the calling thread, unlike onComplete, which posts.
        result.success(success);
    }

    @Override
    public void onComplete() {
        // Kind 0 makes ResultReply answer null; a Result takes one reply, so an instance must not
        // get both callbacks.
        new Handler(Looper.getMainLooper()).post(new ResultReply(0, result));
    }
}
