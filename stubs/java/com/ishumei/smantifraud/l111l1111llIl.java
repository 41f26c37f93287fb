/* Stand-in for a Shumei anti-fraud SDK helper (not on Maven Central): a no-op poke that only counts calls. */
package com.ishumei.smantifraud;

public final class l111l1111llIl {
    public static volatile int calls;

    private l111l1111llIl() {
    }

    public static synchronized void l111l11111Il() {
        calls++;
    }
}
