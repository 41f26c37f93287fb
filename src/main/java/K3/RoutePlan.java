package K3;

import app.connection.ConnectResult;
import app.connection.RealConnection;

public interface RoutePlan {
    RealConnection handleSuccess();

    void cancel();

    /**
     * Of these methods only connectTlsEtc declares a checked exception, NoSuchMethodException.
     */
    ConnectResult connectTlsEtc() throws NoSuchMethodException;

    RoutePlan retry();

    ConnectResult connectTcp();

    boolean isReady();
}
