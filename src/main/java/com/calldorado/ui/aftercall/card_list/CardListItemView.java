/*
 * Builds one clickable row of a card list in code: an icon view on the left and, beside it, a
 * column with a header line and a description line, all inside a padded horizontal container. A
 * thin light border is drawn along the bottom. Every constructor calls init after the super
 * constructor, so the views exist once the object is built. Callers fill in the icon and texts
 * through the three getters. Because the row itself is clickable, a listener set on it receives
 * taps anywhere on the row.
 */
package com.calldorado.ui.aftercall.card_list;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.ui.UiConstants;
import com.calldorado.ui.views.SvgFontView;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

public class CardListItemView extends FrameLayout {

    private SvgFontView svgFontView;
    private TextView textHeaderView;
    private TextView textDescriptionView;

    public CardListItemView(Context ctx) {
        super(ctx);
        init();
    }

    public CardListItemView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public CardListItemView(Context ctx, AttributeSet attrs, int defStyleAttr) {
        super(ctx, attrs, defStyleAttr);
        init();
    }

    /**
     * The four-argument FrameLayout constructor exists only from API 21, so this overload is
     * marked for Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CardListItemView(Context ctx, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(ctx, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        ViewUtil.setBackgroundAttr(getContext(), this);
        setClickable(true);

        LinearLayout itemContainer = new LinearLayout(getContext());
        itemContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        itemContainer.setOrientation(LinearLayout.HORIZONTAL);
        itemContainer.setGravity(Gravity.CENTER_VERTICAL);
        int padding15 = CustomizationUtil.convertDpToPixel(15, getContext().getApplicationContext());
        int padding12 = CustomizationUtil.convertDpToPixel(12, getContext().getApplicationContext());
        // The container has 15 dp of padding left and right and 12 dp top and bottom, converted to
        // pixels.
        itemContainer.setPadding(padding15, padding12, padding15, padding12);

        svgFontView = new SvgFontView(getContext());
        LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        svgFontView.setLayoutParams(viewParams);
        itemContainer.addView(svgFontView);

        LinearLayout textContainer = new LinearLayout(getContext());
        viewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A 30 dp left margin separates the text column from the icon, and MATCH_PARENT width
        // gives the column the rest of the row.
        viewParams.setMargins(CustomizationUtil.convertDpToPixel(30, getContext()), 0, 0, 0);
        textContainer.setLayoutParams(viewParams);
        textContainer.setOrientation(LinearLayout.VERTICAL);

        textHeaderView = new TextView(getContext());
        textHeaderView.setTextColor(Color.parseColor("#44444f"));
        // The size is in SP, so the header scales with the user's font size setting.
        textHeaderView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textHeaderView.setGravity(Gravity.LEFT);
        viewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textHeaderView.setLayoutParams(viewParams);
        textContainer.addView(textHeaderView);

        textDescriptionView = new TextView(getContext());
        textDescriptionView.setTextColor(Color.parseColor("#44444f"));
        // The one-argument setTextSize treats its value as SP, so UiConstants.getIconPadding()
        // acts here as a font size in sp.
        textDescriptionView.setTextSize(UiConstants.getIconPadding());
        textDescriptionView.setGravity(Gravity.LEFT);
        // The header's params object is reused for the description, so both views share one
        // instance; changing its margins changes both views.
        textDescriptionView.setLayoutParams(viewParams);
        textContainer.addView(textDescriptionView);

        itemContainer.addView(textContainer);

        View bottomBorder = new View(getContext());
        // The border height is UiConstants.getMinCount() taken as dp. Bottom gravity in this
        // FrameLayout lays it over the row's lower edge.
        LayoutParams bottomParams = new LayoutParams(LayoutParams.MATCH_PARENT, CustomizationUtil.convertDpToPixel(UiConstants.getMinCount(), getContext()));
        bottomParams.gravity = Gravity.BOTTOM;
        bottomBorder.setLayoutParams(bottomParams);
        bottomBorder.setBackgroundColor(Color.parseColor("#f2f3f4"));

        // The border is added after the row content, so it is drawn on top of it.
        addView(itemContainer);
        addView(bottomBorder);
    }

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
