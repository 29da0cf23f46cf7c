/*
 * Subclasses must supply all six values; the WIC uses the top and bottom texts and the circle
 * image, and the Aftercall card uses the title and the two subtitles.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * A host's native feature view that also supplies the texts and the circle image the WIC and the
 * Aftercall caller card show when caller ID is off.
 */
public abstract class CalldoradoStaticFeatureView extends CalldoradoFeatureView {

    public CalldoradoStaticFeatureView(Context context) {
        super(context);
    }

    /**
     * Shown as the upper line in the WIC.
     */
    public abstract String getWicTopText();

    public abstract String getWicBottomText();

    public abstract Drawable getCircleImage();

    /**
     * Shown as the title on the Aftercall caller card.
     */
    public abstract String getAftercallTitle();

    public abstract String getAftercallSubtitleTop();

    public abstract String getAftercallSubtitleBottom();
}
