/* Stand-in for the PostHog-android surveys integration (not in posthog 6.13.1, the JVM core): its config and context. */
package app.surveys;

import android.content.Context;

import com.posthog.PostHogConfig;

public class SurveyHolder {
    public final PostHogConfig config;
    public final Context context;

    public SurveyHolder(PostHogConfig config, Context context) {
        this.config = config;
        this.context = context;
    }
}
