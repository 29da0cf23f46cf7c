package com.calldorado.phone;

/**
 * A callback that receives a result object
 */

public interface ResultCallback {
    /**
     * Data is an untyped Object; receivers must cast it themselves.
     */
    void onResult(Object data);
}
