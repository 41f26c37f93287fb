/* Stand-in for the Sigmob common library's ROM helper (not on Maven Central): reads the build fields. */
package com.czhj.sdk.common.utils;

import android.os.Build;

public final class RomUtils {
    private RomUtils() {
    }

    public static String getRomInfo() {
        return Build.MANUFACTURER + " " + Build.DISPLAY;
    }
}
