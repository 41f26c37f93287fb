/*
 * Maps each Proxy.Type ordinal to a case number for switch statements: DIRECT becomes 1, HTTP
 * becomes 2, and any other type stays 0.
 */
package K3;

import java.net.Proxy;

public abstract class e {
    public static final int[] $SwitchMap$java$net$Proxy$Type;

    static {
        int[] types = new int[Proxy.Type.values().length];
        try {
            types[Proxy.Type.DIRECT.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            types[Proxy.Type.HTTP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$java$net$Proxy$Type = types;
    }
}
