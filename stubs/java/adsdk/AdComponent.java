/* Stand-in for the Pangle ad SDK's component marker (not on Maven Central). */
package adsdk;

public interface AdComponent {
}
