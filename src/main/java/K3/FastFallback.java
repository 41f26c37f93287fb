package K3;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import app.connection.ConnectResult;

/**
 * What fast-fallback TCP connects ({@link ConnectTask}) share: tcpConnectsInFlight holds the
 * plans still connecting, connectResults the results they hand back, in the order they finish.
 */
public final class FastFallback {
    public final CopyOnWriteArrayList<RoutePlan> tcpConnectsInFlight = new CopyOnWriteArrayList<>();
    public final LinkedBlockingDeque<ConnectResult> connectResults = new LinkedBlockingDeque<>();
}
