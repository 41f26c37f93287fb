package com.kwad.sdk;

import com.galnorex.game.ren.xing_liao.NativeWebViewActivity;

import org.json.JSONArray;

/** Outlined helpers shared by several callers. */
public final class r_2 {
    private r_2() {
    }

    /** A bridge method called from the page without arguments. */
    public static void p(NativeWebViewActivity activity, String name) {
        NativeWebViewActivity.dispatch(activity, name, new JSONArray());
    }
}
