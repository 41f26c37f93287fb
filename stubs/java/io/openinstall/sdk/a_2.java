/* Stand-in for the OpenInstall SDK's event reporter (not on Maven Central): counts register reports, sends nothing. */
package io.openinstall.sdk;

import android.util.Log;

public final class a_2 {
    private static final a_2 INSTANCE = new a_2();
    /** Number of register reports made. */
    public volatile int registers;

    public static a_2 a() {
        return INSTANCE;
    }

    /** Reports a user registration. */
    public void d() {
        registers++;
        Log.i("OpenInstall", "reportRegister");
    }
}
