/*
 * Provides a white, full-width row whose only content slot is a horizontally centered LinearLayout
 * for an ad view, with a thin light divider along its bottom edge. Each constructor calls init,
 * and callers such as the list adapter get the slot through getAdviewContainer and add their ad
 * into it.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calldorado.util.CustomizationUtil;

import unnamed.UiConstants;

public class BannerViewSimple extends FrameLayout {

    private LinearLayout adviewContainer;

    public BannerViewSimple(Context context) {
        super(context);
        init(context);
    }

    public BannerViewSimple(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BannerViewSimple(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BannerViewSimple(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Returns the slot built by init; its height wraps whatever is added to it.
     */
    public LinearLayout getAdviewContainer() {
        return adviewContainer;
    }

    /**
     * Public, so a second call adds a second slot and divider and points the field at the new
     * slot.
     */
    public void init(Context context) {
        this.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.parseColor("#ffffff"));

        adviewContainer = new LinearLayout(context);
        adviewContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        LinearLayout.LayoutParams adviewContainerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View dividerView = new View(this.getContext());
        // The height comes from the minimum-value constant in dp. Bottom gravity lays the divider
        // over the bottom of the slot, since both children share this FrameLayout.
        LayoutParams dividerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMinimumValue(), this.getContext()));
        dividerLayoutParams.gravity = Gravity.BOTTOM;
        dividerView.setLayoutParams(dividerLayoutParams);
        dividerView.setBackgroundColor(Color.parseColor("#f2f3f4"));


        this.addView(adviewContainer, adviewContainerLayoutParams);
        this.addView(dividerView, dividerLayoutParams);
    }
}
