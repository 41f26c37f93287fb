/* Stand-in for the ad SDK's log event (obfuscated package, not on Maven Central): an event tag and a body. */
package com.lorradex.da;

public class b_2 {
    public String tag;
    public String body;
}
