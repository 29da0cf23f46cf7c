/*
 * Android Handler that carries a ResultCallback, fixed at construction, which getCallback hands
 * back.
 */
package unnamed;

import android.os.Handler;

public class CallbackHandler extends Handler {

    private ResultCallback callback;

    public CallbackHandler(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }
}
