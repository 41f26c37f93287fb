/* Stand-in for the Rong push SDK's manager (not on Maven Central): accepts its start-up step and does nothing. */
package io.rong.push;

import android.content.Context;

public class PushManager {
    public static void a(PushManager manager, Context context) {
    }
}
