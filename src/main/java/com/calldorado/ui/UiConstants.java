/*
 * Fixed integer sizes and counts for UI code, each returned by a static getter. The class is
 * abstract and holds no state, so callers use the getters without creating an instance.
 */
package com.calldorado.ui;

public abstract class UiConstants {

	/**
	 * @return 18
	 */
	public static int getSmallPadding() {
		// getSmallPadding and getDefaultSpacing both return 18.
		return 18;
	}

	/**
	 * @return 3
	 */
	public static int getBorderWidth() {
		return 3;
	}

	/**
	 * @return 12
	 */
	public static int getIconPadding() {
		return 12;
	}

	/**
	 * @return 48
	 */
	public static int getLargeMargin() {
		return 48;
	}

	/**
	 * @return 90
	 */
	public static int getMaxHeight() {
		return 90;
	}

	/**
	 * @return 1
	 */
	public static int getMinCount() {
		return 1;
	}

	/**
	 * @return 20
	 */
	public static int getItemSpacing() {
		return 20;
	}

	/**
	 * @return 18
	 */
	public static int getDefaultSpacing() {
		return 18;
	}

}
