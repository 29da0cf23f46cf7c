/*
 * Receives the clicked View when an undo control is clicked.
 */
package com.calldorado.ui.dialogs;

import android.view.View;

public interface OnUndoClickCallback {

	public void onUndoClick(View v);

}
