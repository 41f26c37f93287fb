/* Stand-in for an SDK callback of unknown owner that takes a pair of strings: a no-op. */
package screens;

public class TextPairHandler {
    public void handle(String first, String second) {
    }
}
