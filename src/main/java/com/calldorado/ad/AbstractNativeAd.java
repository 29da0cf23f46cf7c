/*
 * Base layout for native ad views, which subclasses build with initViews and fill with populateAd.
 * Each constructor mirrors a RelativeLayout constructor and then stores the context. It also
 * caches the screen density for pixel sizing and sets the click zone to 1 until setClickZone
 * changes it.
 */
package com.calldorado.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbstractNativeAd extends RelativeLayout {

    protected Context context;

    protected int clickZone;
    protected float density;

    public AbstractNativeAd(Context context) {
        super(context);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        clickZone = 1;
    }

    public AbstractNativeAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        clickZone = 1;
    }

    public AbstractNativeAd(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        density = getResources().getDisplayMetrics().density;
        clickZone = 1;
    }

    public abstract void initViews(int ONE_TEXT_LEFT_IMAGE);

    public abstract void populateAd(Object ad);


    public void setClickZone(int clickZone) {
        this.clickZone = clickZone;
    }
}
