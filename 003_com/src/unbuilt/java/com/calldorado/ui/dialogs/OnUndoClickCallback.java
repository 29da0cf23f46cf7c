package com.calldorado.ui.dialogs;

import android.view.View;

/**
 * Callback listener for when a user clicks the undo button.
 */
public interface OnUndoClickCallback {
    /**
     * Receives the clicked undo view itself as the argument.
     */
    void onUndoClick(View view);
}
