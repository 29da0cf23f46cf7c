/*
 * Shows a text view's content cut to a limit, followed by an ellipsis and a colored clickable
 * label. Every setText stores the full text and rebuilds the display through getTrimmedText, which
 * trims either by character count or by line count. Line mode needs a finished layout, so it
 * registers a one-shot global layout listener that records where the last allowed line ends and
 * then rebuilds the text again. Mode, limits and color come from styled attributes with defaults,
 * and setters can change them.
 */
package com.calldorado.ui.views.textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.log.ClogLogger;

public class ReadMoreTextView extends AppCompatTextView {
    private static final String TAG = "ReadMoreTextView";
    private static final int TRIM_MODE_LINES = 0;
    private static final int TRIM_MODE_LENGTH = 1;

    private static final int DEFAULT_TRIM_LENGTH = 240;
    private static final int DEFAULT_TRIM_LINES = 2;
    private static final int INVALID_END_INDEX = -1;
    private static final boolean DEFAULT_SHOW_TRIM_EXPANDED_TEXT = true;

    private static final String ELLIPSIZE = "... ";

    private int trimLength;
    /**
     * Holds the full untrimmed text; the superclass only receives the trimmed version built from
     * it.
     */
    private CharSequence text;
    private BufferType bufferType;
    private boolean showTrimExpandedText;
    /**
     * The label appended after the ellipsis. It is also the span target, so its length decides
     * where the span starts.
     */
    private CharSequence trimExpandedText;
    private int trimLines;
    private int colorClickableText;
    private int trimMode = TRIM_MODE_LINES;
    /**
     * Character offset where the allowed lines end. 0 means not yet measured and -1 means the text
     * has fewer lines than the limit.
     */
    private int lineEndIndex;
    private ReadMoreClickableSpan viewMoreSpan;

    private class ReadMoreClickableSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            ClogLogger.logDebug(TAG, "onClick: ");
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so the default link underline is not applied and only the color
            // changes.
            ds.setColor(colorClickableText);
        }
    }

    public ReadMoreTextView(Context context) {
        this(context, null);
    }

    public ReadMoreTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ReadMoreTextView);

        trimLength = typedArray.getInt(R.styleable.ReadMoreTextView_trimLength, DEFAULT_TRIM_LENGTH);
        trimExpandedText = "READ MORE";
        trimLines = typedArray.getInt(R.styleable.ReadMoreTextView_trimLines, DEFAULT_TRIM_LINES);
        // Falls back to the app's accent color when the attribute is absent.
        colorClickableText = typedArray.getColor(R.styleable.ReadMoreTextView_colorClickableText, CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        showTrimExpandedText = typedArray.getBoolean(R.styleable.ReadMoreTextView_showTrimExpandedText, DEFAULT_SHOW_TRIM_EXPANDED_TEXT);
        trimMode = typedArray.getInt(R.styleable.ReadMoreTextView_trimMode, TRIM_MODE_LINES);

        // recycle must come after the last read from the array.
        typedArray.recycle();

        setLinksClickable(false);
        setOnClickListener(view -> ClogLogger.logDebug(TAG, "onClick: 2"));

        viewMoreSpan = new ReadMoreClickableSpan();

        // The listener is registered before setText so that line-mode measurement runs after the
        // first layout.
        onGlobalLayoutLineEndIndex();
        setText();
    }

    private void setText() {
        super.setText(getDisplayableText(), bufferType);
        setMovementMethod(ScrollingMovementMethod.getInstance());
        // A transparent highlight keeps the label from flashing the selection color when pressed.
        setHighlightColor(Color.TRANSPARENT);
        invalidate();
    }

    private CharSequence getDisplayableText() {
        return getTrimmedText(text);
    }

    private CharSequence getTrimmedText(CharSequence text) {
        // For example, with trimLength 240 a 300-character text is cut, while a 240-character text
        // is returned whole.
        if (trimMode == TRIM_MODE_LENGTH) {
            if ((text != null && text.length() > trimLength)) {
                return updateCollapsedText();
            }
        } else if (trimMode == TRIM_MODE_LINES) {
            // Line mode cuts only after lineEndIndex has been measured as positive and the layout
            // has more lines than trimLines.
            if ((text != null && lineEndIndex > 0 && getLayout().getLineCount() > trimLines)) {
                return updateCollapsedText();
            }
        }

        return text;
    }

    private CharSequence updateCollapsedText() {
        final int trimEndIndex;

        switch (trimMode) {
            case TRIM_MODE_LINES:
                // leave room for the ellipsis and the expand text
                trimEndIndex = lineEndIndex - (trimExpandedText.length() + 5) - 20;
                break;
            case TRIM_MODE_LENGTH:
                // With trimLength 240 this keeps 241 characters.
                trimEndIndex = trimLength + 1;
                break;
            default:
                trimEndIndex = text.length();
                break;
        }

        // In length mode the end index trimLength + 1 stays within the text, because the text is
        // longer than trimLength. A negative lines-mode cut falls back to that value, capped at the text length.
        SpannableStringBuilder s = new SpannableStringBuilder(text, 0, (trimEndIndex < 0) ?
                Math.min(trimLength + 1, text.length()) : trimEndIndex)
                .append(ELLIPSIZE)
                .append(trimExpandedText);

        return addClickableSpan(s, trimExpandedText);
    }

    private CharSequence addClickableSpan(SpannableStringBuilder s, CharSequence trimText) {
        // The span covers exactly the label, the last trimText.length() characters of s.
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either end out of the span.
        s.setSpan(viewMoreSpan, s.length() - trimText.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    private void onGlobalLayoutLineEndIndex() {
        if (trimMode == TRIM_MODE_LINES) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    ViewTreeObserver viewTreeObserver = getViewTreeObserver();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        // Removed on the first call so the recalculation runs once per text. Otherwise
                        // each setText would trigger it again.
                        viewTreeObserver.removeOnGlobalLayoutListener(this);
                    } else {
                        viewTreeObserver.removeGlobalOnLayoutListener(this);
                    }
                    // Measurement runs on the laid-out untrimmed text; setText then rebuilds the
                    // display with the new index.
                    refreshLineEndIndex();
                    setText();
                }
            });
        }
    }

    private void refreshLineEndIndex() {
        try {
            if (trimLines == 0) {
                // trimLines 0 uses the end of the first line.
                lineEndIndex = getLayout().getLineEnd(0);
            } else if (trimLines > 0 && getLineCount() >= trimLines) {
                // For trimLines 2 this reads the end offset of line index 1, the second line.
                lineEndIndex = getLayout().getLineEnd(trimLines - 1);
            } else {
                lineEndIndex = INVALID_END_INDEX;
            }
        } catch (Exception e){
            // A failure, such as a layout that is not built yet, leaves the previous lineEndIndex
            // in place.
            e.printStackTrace();
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        this.text = text;
        this.bufferType = type;
        // Resetting to 0 blocks line trimming until the new layout is measured, so the first pass
        // shows the full text.
        lineEndIndex = 0;
        onGlobalLayoutLineEndIndex();
        setText();
    }

    public void setTrimLength(int trimLength) {
        this.trimLength = trimLength;
        // Rebuilds the display at once, unlike the other setters, which wait for the next setText.
        setText();
    }

    public void setColorClickableText(int colorClickableText) {
        this.colorClickableText = colorClickableText;
    }

    public void setTrimCollapsedText(CharSequence trimCollapsedText) {
        this.trimExpandedText = trimCollapsedText;
    }

    public void setTrimExpandedText(CharSequence trimExpandedText) {
        this.trimExpandedText = trimExpandedText;
    }

    /**
     * Takes effect on the next setText, which also adds the layout listener in lines mode.
     */
    public void setTrimMode(int trimMode) {
        this.trimMode = trimMode;
    }

    /**
     * Takes effect at the next measurement, which follows the next setText.
     */
    public void setTrimLines(int trimLines) {
        this.trimLines = trimLines;
    }
}
