/*
 * Caches the window manager, display metrics and default display in static fields. initialize must
 * be called with a context before they are read, and each call replaces the previous values.
 */
package com.calldorado.badge;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public abstract class ScreenInfo {

    private static WindowManager windowManager;
    private static DisplayMetrics displayMetrics;
    private static Display display;



    public static void initialize(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        displayMetrics = context.getResources().getDisplayMetrics();
        display = windowManager.getDefaultDisplay();
    }
}
