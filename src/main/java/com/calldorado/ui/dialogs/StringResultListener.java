/*
 * Receives a single string result through one callback method.
 */
package com.calldorado.ui.dialogs;

public interface StringResultListener {

	void onResult(String result);
}
