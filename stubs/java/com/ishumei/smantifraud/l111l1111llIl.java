/* Stand-in for a Shumei anti-fraud SDK helper (not on Maven Central): a no-op poke. */
package com.ishumei.smantifraud;

public final class l111l1111llIl {
    private l111l1111llIl() {
    }

    public static void l111l11111Il() {
    }
}
