/*
 * Single no-argument callback, run when the implementer's action should happen.
 */
package com.calldorado.ui.dialogs;

public interface ActionCallback {
	public void onAction();
}
