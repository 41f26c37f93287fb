/* Stand-in for the Shumei anti-fraud SDK entry (not on Maven Central): a no-op poke. */
package com.ishumei.smantifraud;

public final class SmAntiFraud {
    private SmAntiFraud() {
    }

    public static void l111l11111lIl() {
    }
}
