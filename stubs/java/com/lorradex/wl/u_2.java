/* Stand-in for the ad SDK's event listener type (obfuscated package, not on Maven Central): an event name and its argument. */
package com.lorradex.wl;

public interface u_2 {
    void b(String event, String arg);
}
