/*
 * Declares queries on an Address, a deque, the next RoutePlan that may throw IOException, URL and
 * connection checks, and cancellation.
 */
package K3;

import app.connection.RealConnection;

import java.io.IOException;

import kotlin.collections.ArrayDeque;

import okhttp3.Address;
import okhttp3.HttpUrl;

public interface C {
    Address b();

    ArrayDeque c();

    RoutePlan d() throws IOException;

    boolean f(HttpUrl url);

    boolean g(RealConnection connection);

    boolean isCanceled();
}
