/*
 * Okio AsyncTimeout bound to one call: when the timeout fires, the call is cancelled.
 */
package K3;

import app.connection.RealCall;

import okio.AsyncTimeout;

public final class CallTimeout extends AsyncTimeout {
    public final RealCall call;

    public CallTimeout(RealCall call) {
        this.call = call;
    }

    @Override
    public final void timedOut() {
        call.cancel();
    }
}
