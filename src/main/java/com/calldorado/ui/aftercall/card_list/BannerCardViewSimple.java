/*
 * Provides a white, full-width frame holding an empty LinearLayout that callers reach through
 * getAdviewContainer and add their own views into. A thin light border sits along the bottom. Each
 * constructor runs init after the super constructor, so the container exists as soon as the object
 * is built.
 */
package com.calldorado.ui.aftercall.card_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calldorado.ui.UiConstants;
import com.calldorado.util.CustomizationUtil;

public class BannerCardViewSimple extends FrameLayout {

    private LinearLayout adviewContainer;
    public BannerCardViewSimple(Context ctx) {
        super(ctx);
        init(ctx);
    }

    public BannerCardViewSimple(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init(ctx);
    }

    public BannerCardViewSimple(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        init(ctx);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerCardViewSimple(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(ctx, attrs, defStyleAttr, defStyleRes);
        init(ctx);
    }

    public LinearLayout getAdviewContainer() {
        return adviewContainer;
    }

    public void init(Context ctx) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setBackgroundColor(Color.parseColor("#ffffff"));

        adviewContainer = new LinearLayout(ctx);
        // The default horizontal orientation combined with CENTER_HORIZONTAL gravity centres
        // whatever is added to the container across the card's width.
        adviewContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        View bottomBorder = new View(getContext());
        // The border height is UiConstants.getMinCount() taken as dp. Being a FrameLayout child
        // with bottom gravity, it overlays the container's bottom edge.
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMinCount(), getContext()));
        bottomParams.gravity = Gravity.BOTTOM;
        bottomBorder.setLayoutParams(bottomParams);
        bottomBorder.setBackgroundColor(Color.parseColor("#f2f3f4"));


        // The LinearLayout params are handed to this FrameLayout's addView, which converts them to
        // its own params type. That conversion keeps the full width and wrapped height.
        addView(adviewContainer, layoutParams);
        addView(bottomBorder, bottomParams);
    }
}
