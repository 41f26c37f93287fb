/* Stand-in for the PostHog-android replay screen filter: which screens may be recorded. */
package screens;

import java.util.Set;

public class ScreenFilter {
    public volatile boolean active;
    private final Set<String> screens;

    public ScreenFilter(boolean active, Set<String> screens) {
        this.active = active;
        this.screens = screens;
    }

    /** True when the screen is one of the filter's screens. */
    public boolean accepts(String screen) {
        return screens.contains(screen);
    }
}
