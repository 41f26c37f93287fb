/* Stand-in for a Sigmob ad SDK MRAID view type (not on Maven Central). */
package com.sigmob.sdk.mraid;

public class v {
}
