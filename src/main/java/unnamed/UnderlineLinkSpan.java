/*
 * Clickable text span whose click handling is left to subclasses; drawing uses a fixed hex color
 * and underlines only when the constructor flag is true.
 */
package unnamed;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class UnderlineLinkSpan extends ClickableSpan {

    private boolean isUnderline;

    public UnderlineLinkSpan(boolean isUnderline) {
        this.isUnderline = isUnderline;
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setUnderlineText(this.isUnderline);
        textPaint.setColor(Color.parseColor("#1b76d3"));
    }
}
