/*
 * Reserves extra off-screen layout space for a linear RecyclerView layout, so items just beyond
 * the visible area are laid out before the user scrolls to them.
 */
package com.calldorado.ui.news;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtraSpaceLayoutManager extends LinearLayoutManager {

	private static int defaultExtraSpace = 700;
	private int extraSpace = -1;

	public ExtraSpaceLayoutManager(Context context) {
		super(context);
	}

	public ExtraSpaceLayoutManager(Context context, AttributeSet attrs, int defStyleAttr,
		int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected int getExtraLayoutSpace(RecyclerView.State state) {
		// A positive extraSpace wins; zero or the initial -1 falls back to the 700 default.
		if (extraSpace > 0) {
			return extraSpace;
		}

		return defaultExtraSpace;
	}
}
