/* Stand-in for the PostHog-android failure logging helper: writes the message and the failure to the SDK logger. */
package logging;

import com.posthog.internal.PostHogLogger;

public final class ErrorLogs {
    private ErrorLogs() {}

    /** Logs "message + failure + end", e.g. "Removing the viewTreeObserver failed: java.lang.X: y.". */
    public static void logFailure(String message, Throwable failure, char end, PostHogLogger logger) {
        logger.log(message + failure + end);
    }
}
