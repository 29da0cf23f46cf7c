/*
 * A LinearLayoutManager that makes RecyclerView lay out extra pixels beyond the visible area, so
 * rows just off screen are built before they scroll in.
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

        // extraSpace starts at -1, so unless it is made positive the static default of 700 pixels
        // is returned.
        if (extraSpace > 0) {
            return extraSpace;
        }
        return defaultExtraSpace;
    }
}
