package com.calldorado.util;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.material.snackbar.Snackbar;

/**
 * A short message at the bottom of a host feature view's container.
 */
public class SnackbarUtil {

    public static void showSnackbar(Context context, ViewGroup container, String message) {
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show();
    }
}
