package com.kwad.sdk;

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity;

import org.json.JSONArray;

/** Bridge calls that the page makes without arguments. */
public final class BridgeCalls {
    private BridgeCalls() {
    }

    /** A bridge method called from the page without arguments. */
    public static void dispatchWithoutArgs(NativeWebViewActivity activity, String name) {
        NativeWebViewActivity.dispatch(activity, name, new JSONArray());
    }
}
