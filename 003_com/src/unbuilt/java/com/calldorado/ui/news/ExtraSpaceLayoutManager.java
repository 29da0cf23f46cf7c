/*
 * A vertical or horizontal LinearLayoutManager that asks RecyclerView to lay out extra space
 * beyond the visible area. It uses the instance value when it is positive and otherwise falls back
 * to the shared 700-pixel default.
 */
package com.calldorado.ui.news;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ExtraSpaceLayoutManager extends LinearLayoutManager {

    private static int extraSpaceDefault = 700; //extra layout space in pixels

    private int extraSpace = -1;

    public ExtraSpaceLayoutManager(Context context) {
        super(context);
    }

    public ExtraSpaceLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getExtraLayoutSpace(RecyclerView.State state) {
        // With extraSpace at its initial -1, or at 0, this check fails and the 700-pixel default
        // is returned.
        if (extraSpace > 0) {
            return extraSpace;
        } else {
            return extraSpaceDefault;
        }
    }
}
