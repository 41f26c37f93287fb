/* Stand-in for an SDK callback of unknown owner that takes a pair of strings: it keeps the pairs it was given. */
package screens;

import java.util.ArrayList;
import java.util.List;

public class TextPairHandler {
    public final List<String[]> handled = new ArrayList<>();

    public synchronized void handle(String first, String second) {
        handled.add(new String[] {first, second});
    }
}
