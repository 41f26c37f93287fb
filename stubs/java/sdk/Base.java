/* Stand-in for an ad SDK base class (not on Maven Central): no members. */
package sdk;

public class Base {
}
