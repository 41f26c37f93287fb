/* Stand-in for the share_plus Flutter plugin's share host: the current activity (may be null) and the app context. */
package app.share;

import android.app.Activity;
import android.content.Context;

public class ShareHost {
    public volatile Activity activity;
    public final Context context;

    public ShareHost(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }
}
