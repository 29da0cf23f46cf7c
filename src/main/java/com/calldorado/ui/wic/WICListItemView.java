/*
 * Builds a horizontal row in code: a thin header strip, a radio button, and a text that fills the
 * remaining width. The padding is 12 dp converted at the screen density.
 */
package com.calldorado.ui.wic;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

/**
 * One row of a WIC option list. WICAdapter finds its children by id: 2000 the radio button,
 * 2001 the text, 2002 the header. SMS rows are tapped to send, so they show no radio button.
 */
public class WICListItemView extends LinearLayout {

    public WICListItemView(Context context, boolean isSmsItem) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Example: at density 2.0 this is 24 px on every side, and the header strip is half of
        // that, 12 px wide.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);

        View header = new View(context);
        header.setId(2002);
        // The header is half the padding wide and as tall as the row.
        addView(header, new LayoutParams(padding / 2, LayoutParams.MATCH_PARENT));

        RadioButton radioButton = new RadioButton(context);
        radioButton.setId(2000);
        // The row takes the click; the radio button only shows the selection.
        radioButton.setClickable(false);
        radioButton.setFocusable(false);
        // Uses GONE rather than INVISIBLE, so an SMS row's text moves left into the freed space.
        radioButton.setVisibility(isSmsItem ? GONE : VISIBLE);
        addView(radioButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView textView = new TextView(context);
        textView.setId(2001);
        textView.setTextSize(16);
        // Zero width with weight 1 makes the text take all the space left after the header and
        // radio button.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }
}
