/* Stand-in for the ad SDK's ad model (obfuscated package, not on Maven Central): only its id is read. */
package com.lorradex.fd;

public class e {
    private final String id;

    public e(String id) {
        this.id = id;
    }

    public String s() {
        return id;
    }
}
