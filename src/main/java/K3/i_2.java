package K3;

import java.io.IOException;
import java.net.Socket;
import java.util.List;

import okhttp3.Connection;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Route;

/**
 * Callback surface. Most members take a v, a Route or an f, or return nothing.
 */
public interface i_2 {
    void a(Route route, Protocol protocol);

    void b(String name, List list);

    void c(HttpUrl url);

    void d(HttpUrl url, List list);

    void e(f plan);

    void f(v connection);

    void g(Connection connection, Route route);

    void h(v connection);

    void i(v connection);

    boolean isCanceled();

    boolean j();

    void k(String name);

    void l(Handshake handshake);

    void m(Route route, IOException exception);

    void n(v connection);

    void o();

    /**
     * p returns a Socket and r a v. isCanceled and j are the only boolean queries.
     */
    Socket p();

    void q(f plan);

    v r();

    void s(v connection);

    void t(Route route);

    void u(Connection connection);

    void v(Route route);

    void w(v connection);
}
