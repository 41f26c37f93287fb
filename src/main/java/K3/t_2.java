package K3;

import app.connection.RealCall;

import okio.AsyncTimeout;

public final class t_2 extends AsyncTimeout {
    public final RealCall a;

    public t_2(RealCall call) {
        a = call;
    }

    @Override
    public final void timedOut() {
        a.cancel();
    }
}
