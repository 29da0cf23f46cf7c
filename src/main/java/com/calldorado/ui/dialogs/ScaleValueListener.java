/*
 * Receives the new scale as a float each time it changes.
 */
package com.calldorado.ui.dialogs;

public interface ScaleValueListener {
	void onScaleChanged(float newScale);
}
