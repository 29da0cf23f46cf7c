package com.calldorado.ad.providers.dfp;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Automatically scale the text by 1 pixel every time the view is measured
 * if it exceeds the maximum single line size. This makes sure the
 * text always fits the max lines for a view. If not, it will be cut with
 * ellipsis which looks a bit strange
 */
public class SingleLineTextView extends AppCompatTextView
{
    public SingleLineTextView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        // Single-line mode with END ellipsizing is what makes getEllipsisCount() report overflow.
        // onMeasure depends on both settings.
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);

    }

    public SingleLineTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);


    }

    public SingleLineTextView(Context context)
    {
        super(context);
        this.setSingleLine();
        this.setEllipsize(TextUtils.TruncateAt.END);


    }

    /**
     * Shrinks the text by one pixel per measure pass while the last line is ellipsized.
     * setTextSize requests a new layout, so passes repeat until the text fits, for example 40px,
     * then 39px, then 38px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if(layout!=null){
            int lines = layout.getLineCount();
            if(lines > 0)
                if ( layout.getEllipsisCount(lines-1) > 0){
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() -1);
                    // Measures again so this pass reports dimensions for the reduced size.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
        }

    }


}
