package K3;

import okio.AsyncTimeout;

public final class t_2 extends AsyncTimeout {
    public final u_2 a;

    public t_2(u_2 call) {
        a = call;
    }

    @Override
    public final void timedOut() {
        a.cancel();
    }
}
