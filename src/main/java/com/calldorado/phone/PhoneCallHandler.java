/*
 * An Android Handler that holds the ResultCallback passed at construction and returns it from
 * getCallback.
 */
package com.calldorado.phone;

import android.os.Handler;

public class PhoneCallHandler extends Handler {

    private ResultCallback callback;

    public PhoneCallHandler(ResultCallback callback) {
        this.callback = callback;
    }

    public ResultCallback getCallback() {
        return callback;
    }


}
