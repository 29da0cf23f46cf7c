/*
 * Receives the outcome of a PermissionDialog: YES 1, NO 2 or CANCEL 3.
 */
package com.obletia.classes;

public interface PDListener {
	public static final int YES = 1;
	public static final int NO = 2;
	public static final int CANCEL = 3;
	public void PDResult(int result);
}
