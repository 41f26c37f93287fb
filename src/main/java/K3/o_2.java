package K3;

import app.connection.ConnectResult;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;

public final class o_2 extends J3.a_2 {
    public final B e;
    public final p_2 f;

    public o_2(String name, B plan, p_2 finder) {
        super(name, true);
        e = plan;
        f = finder;
    }

    @Override
    public final long a() {
        try {
            B e = this.e;
            ConnectResult result;
            try {
                result = e.g();
            } catch (Throwable throwable) {
                // Any throwable from g is wrapped in a ConnectResult, so it is queued rather than thrown.
                result = new ConnectResult(e, null, throwable);
            }
            p_2 f = this.f;
            // The result is queued only while e is still listed in f.e. Otherwise it is dropped.
            if (((CopyOnWriteArrayList) f.e).contains(e)) {
                ((LinkedBlockingDeque) f.f).put(result);
            }
            return -1L;
        } catch (Throwable thrown) {
            // put can throw InterruptedException. rethrow passes it up unchanged and unwrapped.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions such as InterruptedException without declaring them.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
