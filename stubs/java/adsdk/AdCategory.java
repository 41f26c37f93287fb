/* Stand-in for the Pangle ad SDK's ad category (not on Maven Central). */
package adsdk;

public enum AdCategory {
    UNKNOWN
}
