/* Stand-in for the ad SDK's reward request (obfuscated package, not on Maven Central): its callback type. */
package com.lorradex.yl;

public class i_2 {
    /** Told the request's error or its response. */
    public interface x_2 {
        void b(int code, String msg);

        void b(cw.ao result);
    }
}
