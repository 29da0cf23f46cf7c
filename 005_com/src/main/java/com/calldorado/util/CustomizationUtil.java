package com.calldorado.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

/**
 * View sizing helpers and the SDK's yes/no dialog.
 */
public class CustomizationUtil {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int convertDpToPixel(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** Shows a two-button dialog; each button hands the dialog to the listener, which dismisses it. */
    public static void showMaterialDesignDialog(Activity activity, String title, String message, String yesText, String noText, MaterialDialogListener listener) {
        getMaterialDesignDialog(activity, title, message, yesText, noText, listener).show();
    }

    /** The same dialog, built but not shown. */
    public static Dialog getMaterialDesignDialog(Activity activity, String title, String message, String yesText, String noText, MaterialDialogListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
        dialog.setButton(Dialog.BUTTON_POSITIVE, yesText, (d, which) -> listener.onButtonYes(dialog));
        dialog.setButton(Dialog.BUTTON_NEGATIVE, noText, (d, which) -> listener.onButtonNo(dialog));
        return dialog;
    }

    public interface MaterialDialogListener {
        void onButtonYes(Dialog dialog);

        void onButtonNo(Dialog dialog);
    }
}
