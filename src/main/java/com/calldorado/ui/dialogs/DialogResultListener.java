/*
 * Hands back a Dialog together with a string of result data.
 */
package com.calldorado.ui.dialogs;

import android.app.Dialog;

public interface DialogResultListener {

    void onDialogResult(Dialog dialog, String data);

}
