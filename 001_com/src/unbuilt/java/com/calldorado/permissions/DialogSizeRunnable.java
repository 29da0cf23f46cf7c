/*
 * Builds a web dialog for the given URL, shows it, and then sizes its window to the pixel width
 * and height of the default display so that it fills the screen. It must run on the UI thread
 * because it creates and shows a dialog.
 */
package com.calldorado.permissions;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.WindowManager;

import com.calldorado.android.ui.OptInWebDialog;

final class DialogSizeRunnable implements Runnable {
    final DynamicOptIn activity;
    final String url;

    DialogSizeRunnable(DynamicOptIn activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    public final void run() {
        Dialog dialog = new OptInWebDialog(activity, url);
        dialog.show();
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth() ;
        int height = display.getHeight();
        dialog.getWindow().setLayout(width, height);
    }
}
