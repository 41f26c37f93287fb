/*
 * Wraps a Flutter Result so the reply can be posted to a handler; WxSendCallback posts one with
 * kind 0 on the main looper when its completion fires.
 */
package wechat;

import io.flutter.plugin.common.MethodChannel;

/** Replies to a Flutter call: null for kind 0, true otherwise. */
public final class ResultReply implements Runnable {

    public final MethodChannel.Result result;
    public final int kind;

    public ResultReply(int kind, MethodChannel.Result result) {
        this.kind = kind;
        this.result = result;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                result.success(null);
                return;
            default:
                // Every nonzero kind, negative ones included, takes this branch.
                result.success(Boolean.TRUE);
        }
    }
}
