package K3;

import app.connection.RealConnection;

/**
 * Exposes a RealConnection through a and a C through e.
 */
public interface m_2 {
    RealConnection a();

    C e();
}
