/*
 * Thin wrappers over android.util.Base64: encoding uses NO_WRAP, so the output is one line, and
 * decoding uses the DEFAULT flags.
 */
package com.calldorado.util;

import android.util.Base64;

/**
 * Base64 as the server exchange uses it: standard alphabet, no line breaks.
 */
public final class Base64Util {

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(byte[] bytes) {
        return Base64.decode(bytes, Base64.DEFAULT);
    }
}
