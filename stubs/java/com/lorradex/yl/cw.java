/* Stand-in for the ad SDK's reward response model (obfuscated package, not on Maven Central). */
package com.lorradex.yl;

public class cw {
    /** The reward granted: amount and name. */
    public static class Reward {
        public final int amount;
        public final String name;

        public Reward(int amount, String name) {
            this.amount = amount;
            this.name = name;
        }

        public int b() {
            return amount;
        }

        public String g() {
            return name;
        }
    }

    /** A reward response: the reward and its flag. */
    public static class ao {
        public final Reward u;
        public final boolean g;

        public ao(Reward u, boolean g) {
            this.u = u;
            this.g = g;
        }
    }
}
