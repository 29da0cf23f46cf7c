/*
 * A FrameLayout, inflatable from XML through its attribute constructor, whose isEmpty reports
 * whether it holds no child views.
 */
package com.calldorado.ad.banners;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdViewContainer extends FrameLayout {
    public AdViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEmpty() {
        return getChildCount() == 0;
    }
}
