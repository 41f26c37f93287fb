/* Stand-in for the Sigmob ad SDK bid response model (not on Maven Central): no fields are read by the app. */
package com.sigmob.sdk.base.models.rtb;

public class BidResponse {
}
