/* Stand-in for the Bugly crash reporter (AAR only, reports to its servers): records and logs, sends nothing. */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class CrashReport {
    public static volatile String appId;
    public static volatile String userId;
    /** Every posted exception as "category|name|message|stack". */
    public static final List<String> posted = new ArrayList<>();

    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        CrashReport.appId = appId;
        Log.i("CrashReport", "init appId=" + appId + " debug=" + debug);
    }

    public static void setUserId(Context context, String userId) {
        CrashReport.userId = userId;
    }

    public static void postException(int category, String name, String message, String stack, Map<String, String> extra) {
        synchronized (posted) {
            posted.add(category + "|" + name + "|" + message + "|" + stack);
        }
        Log.w("CrashReport", name + ": " + message + "\n" + stack);
    }

    /** Reporting options; none are read by this stand-in. */
    public static class UserStrategy {
        public final Context context;

        public UserStrategy(Context context) {
            this.context = context;
        }
    }
}
