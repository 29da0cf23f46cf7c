/*
 * Completion callback that receives whether the operation changed any rows.
 */
package com.calldorado.migration.cdo7;

public interface EnableCallback {
	void onComplete(boolean rowsChanged);
}
