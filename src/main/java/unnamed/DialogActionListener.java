/*
 * Reports an action taken on a dialog, identified by its label.
 */
package unnamed;

import android.app.Dialog;

public interface DialogActionListener {
    void onDialogAction(Dialog dialog, String actionLabel);
}
