/* Stand-in for the ad SDK's log event builder (obfuscated package, not on Maven Central). */
package com.lorradex.da;

public class g<T> extends b_2 {
    /** A new, empty event. */
    public static g<g> g() {
        return new g<>();
    }

    /** Sets the event tag. */
    public void b(String tag) {
        this.tag = tag;
    }

    /** Sets the event body. */
    public void g(String body) {
        this.body = body;
    }
}
