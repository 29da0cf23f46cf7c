package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * ClickableSpan that allows to set the color and underlined statuses of the span
 */
public abstract class UnderlineClickableSpan extends ClickableSpan {

    private boolean isUnderline;

    /**
     * Constructor of the class
     *
     * @param isUnderline boolean that indicates if the span is underlined
     */
    public UnderlineClickableSpan(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    /**
     * Only the underline is configurable. The color is always the fixed "#1b76d3", whatever the
     * text's own color.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(isUnderline);
        ds.setColor(Color.parseColor("#1b76d3"));
    }
}
