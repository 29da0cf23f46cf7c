/*
 * Draws a radio-button circle and animates between an unchecked ring and a checked ring with a
 * dot. onStateChange records the checked flag and stroke color and calls start, and frames are
 * then rescheduled about every 16ms, raising progress from 0 to 1 over animDuration. draw picks
 * drawChecked or drawUnchecked, which interpolate radii from progress while running and draw the
 * static shape otherwise. The overridden scheduleSelf is what sets running, tying the flag to the
 * frame loop.
 */
package com.calldorado.ui.views.radiobutton;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.PermissionsUtil;

public class RadioDrawable extends Drawable implements Animatable {

    private Paint paint;

    private int width;
    private int height;
    private int radius;
    private int innerRadius;
    private int strokeSize;

    private int animDuration;
    private long startTime;
    /**
     * Animation position from 0 to 1, set by startAnimation and stepAnimation and read by both
     * draw methods.
     */
    private float progress;

    private ColorStateList strokeColors;

    /**
     * Ends of the color blend used in the first animation phase, and toColor is also the color for
     * all static drawing.
     */
    private int fromColor;
    private int toColor;

    private boolean checked = false;
    private boolean inEditMode = false;
    private boolean animationEnabled = true;
    private boolean running = false;

    private RadioDrawable(int width, int height, int strokeSize, ColorStateList strokeColor, int radius, int innerRadius, int animationDuration) {
        this.animDuration = animationDuration;
        this.strokeSize = strokeSize;
        this.width = width;
        this.height = height;
        this.radius = radius;
        this.innerRadius = innerRadius;
        this.strokeColors = strokeColor;

        paint = new Paint();
        paint.setAntiAlias(true);
    }

    private void drawChecked(Canvas canvas) {
        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();
        if (isRunning()) {
            float halfStroke = strokeSize / 2.0f;
            // The split point is the first phase's share of total edge travel. With radius 18,
            // stroke 4, inner 10, phase A shrinks the ring's inner edge 16 to 0 as the outer edge
            // goes 20 to 18 and the color blends, ending as a solid disk of 18. Phase B shrinks
            // that disk 14 to 10 as a ring moves from 14..18 to 16..20. So the split is 16/20 =
            // 0.8, and both ends match the static shapes.
            float inflectionPoint = (radius - halfStroke) / (radius - halfStroke + radius - strokeSize - innerRadius);
            if (progress < inflectionPoint) {
                float progressA = progress / inflectionPoint;
                float outerA = radius + (halfStroke) * (1 - progressA);
                float innerA = (radius - halfStroke) * (1 - progressA);
                paint.setColor(CustomizationUtil.getMiddleColor(fromColor, toColor, progressA));
                paint.setStrokeWidth(outerA - innerA);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, (outerA + innerA) / 2, paint);
            } else {
                float progressB = (progress - inflectionPoint) / (1 - inflectionPoint);
                float inner = innerRadius * progressB + (radius - strokeSize) * (1 - progressB);
                float outer = (radius) + (halfStroke) * (progressB);
                paint.setColor(toColor);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, inner, paint);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, outer - halfStroke, paint);
            }
        } else {
            // Static checked look: a ring stroked at radius plus a filled dot of innerRadius, the
            // same as the last animated frame.
            paint.setColor(toColor);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, paint);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);
        }
    }

    private void drawUnchecked(Canvas canvas) {

        float centerX = getBounds().exactCenterX();
        float centerY = getBounds().exactCenterY();

        if (isRunning()) {
            float halfStroke = strokeSize / 2.0f;
            // Reverse of the checked animation: with radius 18, stroke 4, inner 10 the first phase
            // grows the dot 10 to 14 as the ring moves in to 14..18 and the color blends, then the
            // second opens the ring's hole from 0 to 16 as its outer edge returns to 20, so the
            // split is 4/20 = 0.2. If innerRadius equals radius minus stroke, the split is 0 and
            // only the second phase runs.
            float inflectionPoint = (radius - strokeSize - innerRadius) / (radius - halfStroke + radius
                    - strokeSize - innerRadius);
            if (progress < inflectionPoint) {
                float progressA = progress / inflectionPoint;
                float inner = innerRadius * (1 - progressA) + (radius - strokeSize) * progressA;
                float outer = radius + (halfStroke) * (1 - progressA);
                paint.setColor(CustomizationUtil.getMiddleColor(fromColor, toColor, progressA));
                paint.setStyle(Paint.Style.FILL);
                canvas.drawCircle(centerX, centerY, inner, paint);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, outer - halfStroke, paint);
            } else {
                float progressB = (progress - inflectionPoint) / (1 - inflectionPoint);
                float outer = (radius + (halfStroke) * progressB);
                float inner = ((radius - halfStroke) * progressB);
                paint.setColor(toColor);
                // A stroke as wide as outer minus inner, centered on their midpoint, paints
                // exactly the band between the edges, and at progressB 0 that band is a solid
                // disk.
                paint.setStrokeWidth(outer - inner);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawCircle(centerX, centerY, (outer + inner) / 2, paint);
            }
        } else {
            paint.setColor(toColor);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }
    }

    private void startAnimation() {
        startTime = SystemClock.uptimeMillis();
        progress = 0.0f;
    }

    private void stepAnimation() {
        // Progress is elapsed time over animDuration, capped at 1, so with 200ms a frame 50ms in
        // gives 0.25. Clearing running before the check ends the loop, and the last invalidate
        // draws the final static shape.
        progress = Math.min(1.0f, (float) (SystemClock.uptimeMillis() - startTime) / animDuration);
        if (progress == 1.0f) {
            running = false;
        }
        if (isRunning()) {
            scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        }
        invalidateSelf();
    }

    public void setInEditMode(boolean inEditMode) {
        this.inEditMode = inEditMode;
    }

    public void setAnimationEnabled(boolean enabled) {
        this.animationEnabled = enabled;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the hosting view pass its state, checked included, into
        // onStateChange.
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        if (checked) {
            drawChecked(canvas);
        } else {
            drawUnchecked(canvas);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean checked = PermissionsUtil.hasState(state, android.R.attr.state_checked);
        boolean changed = false;
        int color = strokeColors.getColorForState(state, toColor);
        // Only a real flip of the checked flag starts an animation, and not in the layout editor
        // or while animation is disabled.
        if (this.checked != checked) {
            this.checked = checked;
            changed = true;
            if (!inEditMode && animationEnabled) {
                start();
            }
        }
        if (toColor != color) {
            // This runs after start(), so a just-started animation already reports running and
            // fades from the old color, and when idle the new color becomes both ends so no fade
            // shows.
            fromColor = isRunning() ? toColor : color;
            toColor = color;
            changed = true;
        } else if (!isRunning()) {
            fromColor = color;
        }
        // True when the checked flag or the color changed, which tells Drawable a redraw is due.
        return changed;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        startAnimation();
        scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    @Override
    public void stop() {
        // Clears running and pending frames, so the redraw shows the static shape for the current
        // checked state at once.
        running = false;
        unscheduleSelf(animationRunnable);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void scheduleSelf(Runnable what, long when) {
        running = true;
        super.scheduleSelf(what, when);
    }

    private final Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            stepAnimation();
        }
    };

    /**
     * Collects pixel sizes and a stroke color list, with defaults of 64x64 bounds, radius 18,
     * inner radius 10, stroke 4 and 200ms.
     */
    public static class Builder {
        private ColorStateList strokeColor;
        private int animDuration = 200;
        private int strokeSize = 4;
        private int width = 64;
        private int height = 64;
        private int radius = 18;
        private int innerRadius = 10;

        /**
         * Create a new {@link Builder} instance.
         *
         * @param context The current context
         * @param attrs The attributes of the XML tag that is inflating the view.
         * @param defStyleAttr An attribute in the current theme that contains a
         *        reference to a style resource that supplies default values for
         *        the view. Can be 0 to not look for defaults.
         */
        public Builder(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            // attrs and styles are not read
            if (strokeColor == null)
                strokeColor = new ColorStateList(new int[][] {new int[] {-android.R.attr.state_checked},
                        new int[] {android.R.attr.state_checked}
                }, new int[] {Color.parseColor("#858796"), Color.parseColor("#456281")
                });
        }

        /**
         * Create a new {@link Builder} instance.
         *
         * @param context The current context
         */
        public Builder(Context context, int defStyleRes) {
            // Delegates with no attributes, and the four-argument constructor always installs a
            // two-entry list: one color for states without state_checked and one for states with
            // it.
            this(context, null, 0, defStyleRes);
        }

        public RadioDrawable build() {
            // Black is used only if setStrokeColor(null) cleared the list the constructors set.
            if (strokeColor == null)
                strokeColor = ColorStateList.valueOf(Color.BLACK);
            return new RadioDrawable(width, height, strokeSize, strokeColor, radius, innerRadius, animDuration);
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setStrokeSize(int strokeSize) {
            this.strokeSize = strokeSize;
            return this;
        }

        public Builder setStrokeColor(ColorStateList strokeColor) {
            this.strokeColor = strokeColor;
            return this;
        }

        public Builder setRadius(int radius) {
            this.radius = radius;
            return this;
        }

        public Builder setInnerRadius(int innerRadius) {
            this.innerRadius = innerRadius;
            return this;
        }
    }
}
