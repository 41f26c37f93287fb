/* Stand-in for a Sigmob ad SDK view-state type (not on Maven Central). */
package com.sigmob.sdk.base.common;

public class v {
}
