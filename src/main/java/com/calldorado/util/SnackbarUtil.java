/*
 * A one-line wrapper over the Material Snackbar with LENGTH_LONG, built and shown in a single
 * call.
 */
package com.calldorado.util;

import android.content.Context;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

/** Shows a short message at the bottom of the given view. */
public class SnackbarUtil {

    public static void showSnackbar(Context context, View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }
}
