/* Stand-in for the Shumei anti-fraud SDK entry (not on Maven Central): a no-op poke that only counts calls. */
package com.ishumei.smantifraud;

public final class SmAntiFraud {
    public static volatile int calls;

    private SmAntiFraud() {
    }

    public static synchronized void l111l11111lIl() {
        calls++;
    }
}
