/* Stand-in for a Sigmob ad SDK native-ad loader (not on Maven Central): a no-op. */
package com.sigmob.sdk.nativead;

import android.content.Context;

import com.sigmob.sdk.base.models.rtb.BidResponse;

public class b_2 {
    /** Takes the bid response for this loader. */
    public static void b(b_2 loader, BidResponse response, Context context) {
    }
}
