/*
 * Draws a thin translucent line at the bottom edge of every visible row, on top of the row
 * content. The drawable is loaded and tinted with the theme text color once in the constructor,
 * then repositioned and redrawn for each child on every draw pass.
 */
package com.calldorado.ui.news.bottomsheet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.util.ViewUtil;

public class LiveNewsDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    /**
     * Reused for each child in onDrawOver, so no Rect is allocated per row while drawing.
     */
    private final Rect decorBounds = new Rect();

    public LiveNewsDividerDecoration(Context context) {
        divider = ContextCompat.getDrawable(context, R.drawable.cdo_rv_line_divider);

        // tint the divider with the text color and make it translucent
        ViewUtil.changeDrawableColor(divider, CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        divider.setAlpha(30);
    }


    @Override
    public void onDrawOver(@NonNull Canvas canvas, RecyclerView parent, @NonNull RecyclerView.State state) {

        int left;
        int right;

        // When the list clips to its padding, lines span only the inner width and the canvas is
        // clipped, so rows scrolled into the padding area get no visible line there.
        if (parent.getClipToPadding()) {
            left = 0 + parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();

            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            // The bounds include item decoration offsets and the child's margins, so the line sits
            // at the very bottom of the row's full slot.
            parent.getDecoratedBoundsWithMargins(child, decorBounds);

            // Adding translationY keeps the line moving with its row during item animations.
            final int bottom = decorBounds.bottom + Math.round(child.getTranslationY());
            // The line takes the drawable's intrinsic height and ends at the bottom; for example,
            // a bottom of 400 with a 1 px drawable spans 399 to 400.
            final int top = bottom - divider.getIntrinsicHeight();

            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }
}
