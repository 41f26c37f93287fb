package K3;

import app.connection.ConnectPlan;
import app.connection.RealConnection;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Route;

/**
 * Callback surface. Most members take a RealConnection, a Route or a ConnectPlan, or return nothing.
 */
public interface i_2 {
    void a(Route route, Protocol protocol);

    void b(String name, List list);

    void c(HttpUrl url);

    void d(HttpUrl url, List list);

    void e(ConnectPlan plan);

    void f(RealConnection connection);

    void g(Connection connection, Route route);

    void h(RealConnection connection);

    void i(RealConnection connection);

    boolean isCanceled();

    boolean j();

    void k(String name);

    void l(Handshake handshake);

    void m(Route route, IOException exception);

    void n(RealConnection connection);

    void o();

    /**
     * p returns a Socket and r a RealConnection. isCanceled and j are the only boolean queries.
     */
    Socket p();

    void q(ConnectPlan plan);

    RealConnection r();

    void s(RealConnection connection);

    void t(Route route);

    void u(Connection connection);

    void v(Route route);

    void w(RealConnection connection);
}
