package ad.bridge;

import io.flutter.plugin.common.MethodChannel;

public final class PangleInitResultTask implements Runnable {
        public final boolean success;
        public final MethodChannel.Result result;
        public final int code;
        public final String message;

        public PangleInitResultTask(boolean success, MethodChannel.Result result, int code, String message) {
            this.success = success;
            this.result = result;
            this.code = code;
            this.message = message;
        }

        @Override
        public final void run() {
            if (this.success) {
                this.result.success(Boolean.TRUE);
                return;
            }
            // Success answers true. Failure answers PANGLE_INIT_FAILED, passing code and message
            // to StringConcat.concat for the text and giving null details.
            this.result.error("PANGLE_INIT_FAILED", androidx.fragment.app.StringConcat.concat("code=", this.code, ", msg=", this.message), null);
        }
    }
