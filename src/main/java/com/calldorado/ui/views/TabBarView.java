/*
 * Two-tab horizontal bar built entirely in code, where each tab is an equal-weight RelativeLayout
 * holding a centered bold label and a bottom indicator strip. The single flag isTab1Active decides
 * the look, and updateTabs repaints both labels and indicators from it. The click listeners flip
 * the flag only when the tapped tab is not already active, then notify the registered callback.
 * The bar starts with the first tab active and no callback, so clicks made before
 * setOnTabBarClickCallback change the look but notify no one.
 */
package com.calldorado.ui.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import unnamed.UiConstants;
import unnamed.LocalizedStrings;

public class TabBarView extends LinearLayout {

    /**
     * Receives the tapped tab view; each method fires only on a real switch, never on a repeated
     * tap of the tab that is already active.
     */
    public interface OnTabBarClickCallback {
        void onTab1Selected(View v);
        void onTab2Selected(View v);
    }

    private View tab1Indicator;
    private View tab2Indicator;
    private TextView tab1TextView;
    private TextView tab2TextView;
    /**
     * Starts true, so the first tab shows as active when init calls updateTabs.
     */
    private boolean isTab1Active = true;
    private OnTabBarClickCallback callback;

    public TabBarView(Context context) {
        super(context);
        init(context);
    }

    public TabBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public TabBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TabBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(final Context context) {
        // The bar height is built as large spacing, minus 2dp converted to pixels, plus tiny
        // spacing converted to pixels, and that sum is then passed once more through
        // convertDpToPixel.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getLargeSpacing()
                - CustomizationUtil.convertDpToPixel(2, context)
                + CustomizationUtil.convertDpToPixel(UiConstants.getTinySpacing(), context), context)));
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.parseColor("#456281"));

        RelativeLayout tab1 = new RelativeLayout(context);
        // A width of 0 with weight 1 on both tabs splits the bar's width evenly between them.
        tab1.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab1.setClickable(true);
        ViewUtil.setBackgroundAttr(context, tab1);

        tab1TextView = new TextView(context);
        RelativeLayout.LayoutParams tab1TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tab1TextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab1TextView.setLayoutParams(tab1TextParams);
        tab1TextView.setGravity(Gravity.CENTER);
        tab1TextView.setTypeface(null, Typeface.BOLD);
        tab1TextView.setText(LocalizedStrings.getInstance(context).firstTabLabel);
        tab1TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiConstants.getSmallPadding());
        tab1.addView(tab1TextView);

        tab1Indicator = new View(context);
        // The indicator is as tall as the tiny spacing in pixels and is pinned to the tab's bottom
        // edge; the same tiny-spacing term appears in the bar height above.
        RelativeLayout.LayoutParams tab1IndicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getTinySpacing(), context));
        tab1IndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tab1Indicator.setLayoutParams(tab1IndicatorParams);
        tab1Indicator.setBackgroundColor(Color.parseColor("#a4dcdc"));
        tab1.addView(tab1Indicator);



        RelativeLayout tab2 = new RelativeLayout(context);
        tab2.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        tab2.setClickable(true);
        ViewUtil.setBackgroundAttr(context, tab2);

        tab2TextView = new TextView(context);
        RelativeLayout.LayoutParams tab2TextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tab2TextParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        tab2TextView.setLayoutParams(tab2TextParams);
        tab2TextView.setGravity(Gravity.CENTER);
        tab2TextView.setText(LocalizedStrings.getInstance(context).secondTabLabel);
        tab2TextView.setTypeface(null, Typeface.BOLD);
        tab2TextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, UiConstants.getSmallPadding());
        tab2.addView(tab2TextView);

        tab2Indicator = new View(context);
        RelativeLayout.LayoutParams tab2IndicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getTinySpacing(), context));
        tab2IndicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        tab2Indicator.setLayoutParams(tab2IndicatorParams);
        tab2Indicator.setBackgroundColor(Color.parseColor("#a4dcdc"));
        tab2.addView(tab2Indicator);

        addView(tab1);
        addView(tab2);

        // Runs before any listener exists, so the first look matches isTab1Active without firing a
        // callback.
        updateTabs(context);
        tab1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeated tap on the active tab returns here without a repaint or a callback;
                // the second tab's listener mirrors this with the flag inverted.
                if (!isTab1Active) {
                    isTab1Active = true;
                    updateTabs(context);
                    if (callback != null) {
                        callback.onTab1Selected(v);
                    }
                }
            }
        });

        tab2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isTab1Active) {
                    isTab1Active = false;
                    updateTabs(context);
                    if (callback != null) {
                        callback.onTab2Selected(v);
                    }
                }
            }
        });
        ViewUtil.setSelectorOrRipple(context,tab1,true);
        ViewUtil.setSelectorOrRipple(context,tab2,true);
    }

    /**
     * The active tab gets an opaque white label and a visible indicator. The other tab gets
     * #66ffffff, which is white at alpha 0x66 (102/255, about 40%), and an INVISIBLE indicator,
     * which unlike GONE keeps the strip's layout slot.
     */
    private void updateTabs(Context context) {
        if (isTab1Active) {
            tab1TextView.setTextColor(Color.parseColor("#ffffff"));
            tab2TextView.setTextColor(Color.parseColor("#66ffffff"));
            tab1Indicator.setVisibility(VISIBLE);
            tab2Indicator.setVisibility(INVISIBLE);
        } else {
            tab1TextView.setTextColor(Color.parseColor("#66ffffff"));
            tab2TextView.setTextColor(Color.parseColor("#ffffff"));
            tab1Indicator.setVisibility(INVISIBLE);
            tab2Indicator.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any earlier callback; passing null stops notifications because both listeners check
     * for null.
     */
    public void setOnTabBarClickCallback(OnTabBarClickCallback callback) {
        this.callback = callback;
    }
}
