package K3;

import app.connection.ConnectResult;
import app.connection.RealConnection;

public interface B {
    RealConnection a();

    void cancel();

    /**
     * Of these methods only d declares a checked exception, NoSuchMethodException.
     */
    ConnectResult d() throws NoSuchMethodException;

    B f();

    ConnectResult g();

    boolean isReady();
}
