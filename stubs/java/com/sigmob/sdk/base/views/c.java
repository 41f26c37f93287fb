/* Stand-in for a Sigmob ad SDK image view (not on Maven Central): shows a loaded bitmap. */
package com.sigmob.sdk.base.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

public class c extends ImageView {
    public c(Context context) {
        super(context);
    }

    /** Puts the bitmap loaded from [url] on the view. */
    public static void a(c view, Bitmap bitmap, String url) {
        view.setImageBitmap(bitmap);
    }
}
