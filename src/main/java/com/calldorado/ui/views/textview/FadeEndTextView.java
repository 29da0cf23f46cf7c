/*
 * Fades the end of a text view's first line into transparency when that line is wider than the
 * view. Each onDraw compares the first layout line with the measured width. It then either clears
 * the paint shader or installs a horizontal LinearGradient, and reports the choice to an optional
 * listener before the normal text drawing runs.
 */
package com.calldorado.ui.views.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class FadeEndTextView extends AppCompatTextView {
    public int textColor = Color.BLACK;
    private FadeEndTextViewListener fadeEndTextViewListener;

    public FadeEndTextView(Context context) {
        super(context);
        init();
    }

    public FadeEndTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FadeEndTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        requestLayout();
    }

    @Override
    public void onDraw(Canvas canvas) {
        int w = getMeasuredWidth();
        // Read on every draw so the gradient follows color changes made through the usual text
        // color setters.
        textColor = getCurrentTextColor();
        // Text of length 0 or 1, a missing layout, or a first line that fits all take the no-fade
        // path.
        if (!(getText() != null && getText().length() > 1
                && getLayout() != null &&
                getLayout().getLineWidth(0) > w)) {
            // Clearing matters because the paint is reused; otherwise a gradient from an earlier
            // draw would persist.
            getPaint().setShader(
                    null);

            if (fadeEndTextViewListener != null) {

                fadeEndTextViewListener.onFadeChanged(false);
            }

        } else {
            int realw = getMeasuredWidth();
            // the last 30% of the visible width fades out
            float textWidth = getMeasuredWidth() * 30 / 100;
            float gradientSize;

            if (getLayout().getLineWidth(0) > realw) {
                // With realw 200, the solid color ends at stop (200 - 60) / 200 = 0.7 and fades to
                // transparent by 1.
                gradientSize = (realw - textWidth) / realw;
            } else {
                gradientSize = (float) realw / realw;
            }

            // Three colors share stop 0, so across the view the ramp holds textColor up to
            // gradientSize and then fades to transparent at the right edge. CLAMP keeps the end
            // colors beyond the view's width.
            Shader textShader = new LinearGradient(0, 0, realw, 0,
                    new int[]{
                            textColor, Color.TRANSPARENT,
                            textColor, textColor, Color.TRANSPARENT
                    },
                    new float[]{0, 0, 0, gradientSize, 1},
                    Shader.TileMode.CLAMP);

            getPaint().setShader(textShader);
            if (fadeEndTextViewListener != null) {

                // The listener is called on every draw, not only when the fade state changes.
                fadeEndTextViewListener.onFadeChanged(true);
            }

        }
        // The shader is set before this call because the superclass draws the text with this same
        // paint.
        super.onDraw(canvas);

    }
    public void setFadeEndTextViewListener(FadeEndTextViewListener fadeEndTextViewListener) {
        this.fadeEndTextViewListener = fadeEndTextViewListener;
    }


    public interface FadeEndTextViewListener{

        void onFadeChanged(boolean addon);
    }

}
