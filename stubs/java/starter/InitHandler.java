/* Stand-in for the ad SDK's init-handler marker (not on Maven Central). */
package starter;

public interface InitHandler {
}
