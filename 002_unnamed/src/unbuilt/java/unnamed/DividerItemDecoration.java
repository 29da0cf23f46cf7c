/*
 * Draws a faded, tinted line over the bottom edge of each visible RecyclerView child after the
 * items are drawn. No item offsets are reserved, so the line overlaps the bottom of each item.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	private Drawable divider;
	/**
	 * Reused for every child on each draw pass, so no Rect is allocated per frame.
	 */
	private final Rect bounds = new Rect();

	public DividerItemDecoration(Context context) {
		divider = ContextCompat.getDrawable(context, R.drawable.cdo_rv_line_divider);
		ViewUtil.changeDrawableColor(divider, CalldoradoApplication
						.l0b(context).vo1()
						.S_F());
		divider.setAlpha(30);
	}

	@Override
	public void onDrawOver(Canvas c,
			RecyclerView parent,
			RecyclerView.State state) {
		int left;
		int right;

		// With clipToPadding the line stays inside the horizontal padding and the canvas is
		// clipped to the padded area; otherwise the line spans the full width.
		if (parent.getClipToPadding()) {
			left = parent.getPaddingLeft();
			right = parent.getWidth() - parent.getPaddingRight();
			c.clipRect(left, parent.getPaddingTop(), right, parent.getHeight()
					- parent.getPaddingBottom());
		} else {
			left = 0;
			right = parent.getWidth();
		}

		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);

			parent.getDecoratedBoundsWithMargins(child, bounds);
			// Adding the rounded translation keeps the line with an item while it animates; e.g.
			// bounds.bottom 200 and translationY 10.4 give bottom 210, and a 2 px tall drawable
			// then spans 208 to 210.
			int bottom = bounds.bottom
					+ Math.round(child.getTranslationY());
			int top = bottom - divider.getIntrinsicHeight();
			divider.setBounds(left, top, right, bottom);
			divider.draw(c);
		}
	}

}
