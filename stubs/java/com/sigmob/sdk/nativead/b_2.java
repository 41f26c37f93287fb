/* Stand-in for a Sigmob ad SDK native-ad loader (not on Maven Central): keeps the bid response it was given. */
package com.sigmob.sdk.nativead;

import android.content.Context;

import com.sigmob.sdk.base.models.rtb.BidResponse;

public class b_2 {
    public volatile BidResponse bidResponse;
    public volatile Context context;

    /** Takes the bid response for this loader. */
    public static void b(b_2 loader, BidResponse response, Context context) {
        loader.bidResponse = response;
        loader.context = context;
    }
}
