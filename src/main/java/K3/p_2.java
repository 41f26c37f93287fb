package K3;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import app.connection.ConnectResult;

/**
 * What fast-fallback TCP connects ({@link o_2}) share: e holds the plans still connecting, f
 * the results they hand back, in the order they finish.
 */
public final class p_2 {
    public final CopyOnWriteArrayList<B> e = new CopyOnWriteArrayList<>();
    public final LinkedBlockingDeque<ConnectResult> f = new LinkedBlockingDeque<>();
}
