/* Stand-in for the ocean-engine (juliang) SDK's init config (not on Maven Central). */
package privacy;

public class PrivacyConfig {
    public boolean debuggable;
    public boolean agreed;
}
