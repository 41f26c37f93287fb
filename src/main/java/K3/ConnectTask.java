package K3;

import app.connection.ConnectResult;

public final class ConnectTask extends J3.QueueTask {
    public final RoutePlan plan;
    public final FastFallback fallback;

    public ConnectTask(String name, RoutePlan plan, FastFallback fallback) {
        super(name, true);
        this.plan = plan;
        this.fallback = fallback;
    }

    @Override
    public final long execute() {
        try {
            ConnectResult result;
            try {
                result = plan.connectTcp();
            } catch (Throwable throwable) {
                // Any throwable from connectTcp is wrapped in a ConnectResult, so it is queued rather than thrown.
                result = new ConnectResult(plan, null, throwable);
            }
            // The result is queued only while the plan is still in flight. Otherwise it is dropped.
            if (fallback.tcpConnectsInFlight.contains(plan)) {
                fallback.connectResults.put(result);
            }
            return -1L;
        } catch (Throwable thrown) {
            // put can throw InterruptedException. rethrow passes it up unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
