package unnamed;

import android.app.Dialog;

/**
 * Reports a selected value together with the dialog it came from.
 */
public interface DialogCallback {
    void onDialogResult(Dialog dialog, String selectedValue);
}
