/*
 * Static helpers: dp and pixel conversions by display density, a per-channel colour blend, and
 * AlertDialog builders whose buttons call a listener with the dialog.
 */
package com.calldorado.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;

/**
 * View sizing helpers and the SDK's yes/no dialog.
 */
public class CustomizationUtil {

    public static int dpToPx(Context context, int dp) {
        // Same result as convertDpToPixel. It rounds, so 10 dp at density 1.5 gives 15 px and 3 dp
        // gives 5 px, with 4.5 rounded up.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertPixelsToDp(int px, Context context) {
        // Rounds to the nearest value: 25 px at density 2.0 gives 13 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    /** The side of the largest caller avatar (72 dp), the size contact photos are loaded at. */
    public static int getAvatarSize(Context context) {
        return convertDpToPixel(72, context);
    }

    /**
     * The colour at progress (0..1) on the way from one colour to another, per ARGB channel.
     */
    public static int getMiddleColor(int fromColor, int toColor, float progress) {
        // Example: halfway from opaque black to opaque white gives each colour channel
        // round(127.5) = 128, and alpha stays 255.
        return Color.argb(mix(Color.alpha(fromColor), Color.alpha(toColor), progress), mix(Color.red(fromColor), Color.red(toColor), progress),
                mix(Color.green(fromColor), Color.green(toColor), progress), mix(Color.blue(fromColor), Color.blue(toColor), progress));
    }

    private static int mix(int from, int to, float progress) {
        return Math.round(from + (to - from) * progress);
    }

    /** Shows a two-button dialog; each button hands the dialog to the listener, which dismisses it. */
    public static void showMaterialDesignDialog(Activity activity, String title, String message, String yesText, String noText, MaterialDialogListener listener) {
        getMaterialDesignDialog(activity, title, message, yesText, noText, listener).show();
    }

    /**
     * The two-button dialog, not shown yet; with a null noText it has only the yes button.
     */
    public static Dialog getMaterialDesignDialog(Activity activity, String title, String message, String yesText, String noText, MaterialDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
        // The callbacks pass the AlertDialog built here rather than the DialogInterface argument,
        // so the listener receives a Dialog.
        dialog.setButton(Dialog.BUTTON_POSITIVE, yesText, (d, which) -> listener.onButtonYes(dialog));
        // Without a no button, onButtonNo is never called.
        if (noText != null) {
            dialog.setButton(Dialog.BUTTON_NEGATIVE, noText, (d, which) -> listener.onButtonNo(dialog));
        }
        return dialog;
    }

    /** The settings screen's confirmation dialog (shown at once). */
    public static void showNewSettingsDesignDialog(Activity activity, String title, String message, String yesText, String noText, MaterialDialogListener listener) {
        // Builds exactly the same dialog as showMaterialDesignDialog and shows it.
        getMaterialDesignDialog(activity, title, message, yesText, noText, listener).show();
    }

    public interface MaterialDialogListener {
        void onButtonYes(Dialog dialog);

        void onButtonNo(Dialog dialog);
    }
}
