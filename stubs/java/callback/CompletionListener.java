/* Stand-in for the WeChat Flutter plugin's completion callback (not in the tree, not on Maven Central). */
package callback;

public interface CompletionListener {
    void onComplete();
}
