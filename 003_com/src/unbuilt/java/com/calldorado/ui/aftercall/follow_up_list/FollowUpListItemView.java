/*
 * Builds one tappable list row entirely in code, with no layout XML. The row has an icon view on
 * the left and a column of header and description text on the right, with a thin separator line
 * pinned to the bottom. Every constructor funnels into init, so the view tree is built once,
 * whichever way the view is inflated or created. Callers fill the row through the three getters,
 * which hand back the live child views rather than copies.
 */
package com.calldorado.ui.aftercall.follow_up_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import unnamed.UiConstants;

public class FollowUpListItemView extends FrameLayout {

    /**
     * Set in init, which each constructor calls, so these are non-null once construction returns.
     */
    private SvgFontView svgFontView;
    private TextView textHeaderView;
    private TextView textDescriptionView;

    public FollowUpListItemView(Context context) {
        super(context);
        init();
    }

    public FollowUpListItemView(Context context, AttributeSet attr) {
        super(context, attr);
        init();
    }

    /**
     * The three-argument FrameLayout constructor is only available from the API level named here,
     * so it must not be reached on older platforms.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FollowUpListItemView(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        init();
    }

    /**
     * FrameLayout's four-argument constructor, taking a default style resource, exists only from
     * Lollipop onwards.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FollowUpListItemView(Context context, AttributeSet attr, int defStyleA, int defStyleB) {
        super(context, attr, defStyleA, defStyleB);
        init();
    }

    private void init() {
        // Fills the parent's width and wraps its height; a parent that adds this view with its own
        // LayoutParams replaces these.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));

        // The background comes from ViewUtil. Marking the row clickable lets the whole frame, not
        // just a child, receive taps.
        ViewUtil.setBackgroundAttr(getContext(), this);
        setClickable(true);

        /**
         * parent layout with icon on left and texts vertically on right
         */
        LinearLayout parentLayout = new LinearLayout(getContext());
        parentLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        parentLayout.setOrientation(LinearLayout.HORIZONTAL);
        parentLayout.setGravity(Gravity.CENTER_VERTICAL);
        // The horizontal padding of 15 dp and the vertical padding of 12 dp are converted to
        // pixels so the spacing holds across screen densities.
        int padding = CustomizationUtil.convertDpToPixel(15, getContext().getApplicationContext());
        int paddingVertical = CustomizationUtil.convertDpToPixel(12, getContext().getApplicationContext());
        parentLayout.setPadding(padding, paddingVertical, padding, paddingVertical);

        svgFontView = new SvgFontView(getContext());
        LinearLayout.LayoutParams svgFontViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        svgFontView.setLayoutParams(svgFontViewParams);
        parentLayout.addView(svgFontView);

        LinearLayout rightLayout = new LinearLayout(getContext());
        // MATCH_PARENT inside the horizontal parent lets the text column take whatever width the
        // icon leaves over.
        LinearLayout.LayoutParams rightLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A 30 dp start margin keeps the text column clear of the icon.
        int leftMargin = CustomizationUtil.convertDpToPixel(30, getContext());
        rightLayoutParams.setMargins(leftMargin, 0, 0, 0);
        rightLayout.setLayoutParams(rightLayoutParams);
        rightLayout.setOrientation(LinearLayout.VERTICAL);

        textHeaderView = new TextView(getContext());
        textHeaderView.setTextColor(Color.parseColor("#44444f"));
        // Sized in sp, so the header follows the user's system font-size setting.
        textHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textHeaderView.setGravity(Gravity.LEFT);
        LinearLayout.LayoutParams textHeaderViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textHeaderView.setLayoutParams(textHeaderViewParams);

        rightLayout.addView(textHeaderView);

        textDescriptionView = new  TextView(getContext());
        textDescriptionView.setTextColor(Color.parseColor("#44444f"));
        // The one-argument setTextSize interprets its value as sp, like the header; only the size
        // source differs.
        textDescriptionView.setTextSize(UiConstants.getMediumSpacing());
        textDescriptionView.setGravity(Gravity.LEFT);
        // This reuses the header's LayoutParams object, so any change made to textHeaderViewParams
        // later applies to both text views.
        textDescriptionView.setLayoutParams(textHeaderViewParams);

        rightLayout.addView(textDescriptionView);
        parentLayout.addView(rightLayout);

         /*
            the separator line
         */
        View separator = new View(getContext());
        // LayoutParams here resolves to FrameLayout.LayoutParams, which is why the gravity below
        // takes effect. The height is the UiConstants minimum value converted from dp to pixels.
        LayoutParams separatorParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                CustomizationUtil.convertDpToPixel(UiConstants.getMinimumValue(), getContext()));
        // FrameLayout stacks its children, so bottom gravity lays the line over the lower edge of
        // the row instead of below it.
        separatorParams.gravity = Gravity.BOTTOM;
        separator.setLayoutParams(separatorParams);
        separator.setBackgroundColor(Color.parseColor("#f2f3f4"));

        // The separator is added second, so it draws on top of the row content where the two
        // overlap.
        addView(parentLayout);
        addView(separator);
    }

    /**
     * Callers set the icon, header and description through these returned views; the row itself
     * stores no content.
     */
    public SvgFontView getSvgFontView() {
        return svgFontView;
    }

    public TextView getTextHeaderView() {
        return textHeaderView;
    }

    public TextView getTextDescriptionView() {
        return textDescriptionView;
    }
}
