/*
 * Reports a new float value, split by whether it rose or fell.
 */
package com.calldorado.ui.dialogs;

public interface FloatValueListener {
	void onValueIncreased(float newValue);
	void onValueDecreased(float newValue);
}
