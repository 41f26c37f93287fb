package J0;

import android.os.Bundle;

/**
 * Base of the OAID service's result callbacks: the service reports a status code (0 = success)
 * and a result bundle.
 */
public abstract class OaidResultCallback{
    public abstract void onResult(int statusCode,Bundle bundle);
}
