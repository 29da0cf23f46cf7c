/*
 * Draws an animated square checkbox: a rounded outline when unchecked, and a filled box with a
 * tick when checked, morphing between them over a timed animation. The nested Builder collects
 * sizes and colors and creates the drawable. When the host changes the drawable state,
 * onStateChange reads the checked flag and stroke color and may call start. Start schedules
 * animationRunnable; each frame derives progress from the uptime clock and reschedules itself
 * about every 16 ms until progress reaches 1. Draw picks the checked or unchecked routine, and
 * each routine splits progress into two phases; the running flag is set by scheduleSelf and
 * cleared by the last frame or by stop.
 */
package com.calldorado.ui.views.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.PermissionsUtil;

public class CheckBoxDrawable extends Drawable implements Animatable {

    /**
     * Square of boxSize pixels that onBoundsChange centers in the drawable bounds; all box and
     * tick drawing is placed relative to it.
     */
    private RectF bounds;

    /**
     * One Paint is reused for every shape, so each draw step sets color, width and style before
     * drawing, and alpha or a color filter set on it applies to all of them.
     */
    private Paint paint;
    /**
     * Reused tick path, cached with lastProgress so buildTickPath skips the rebuild when progress
     * has not changed.
     */
    private Path tickPath;

    /**
     * Intrinsic and minimum size reported to the host, which can be larger than the drawn box.
     */
    private int width, height;

    private ColorStateList strokeColor;
    private int strokeSize;
    /**
     * Color for the current state taken from strokeColor; fromColor is the color an animation
     * blends away from, and it equals currentColor when no color change is animating.
     */
    private int currentColor;
    private int fromColor;
    private int tickColor;
    private int boxSize;
    private int cornerRadius;

    /**
     * -1 lies outside the 0 to 1 progress range, so the first buildTickPath call always builds the
     * path; onBoundsChange resets it the same way.
     */
    private float lastProgress = -1;
    private boolean checked = false;
    /**
     * If either skipAnimation is set or animationEnabled is cleared, a checked change does not
     * start the animation and the drawable jumps straight to its final look.
     */
    private boolean skipAnimation = false;
    private boolean animationEnabled = true;

    private long startTime;
    private boolean running = false;
    /**
     * Animation fraction from 0 to 1, computed as elapsed uptime over animDuration; the draw
     * routines split this range into phases.
     */
    private float progress;
    private int animDuration;
    /**
     * Three x,y pairs given as fractions of the tick area width: the start of the short stroke,
     * the bend, and the end of the long stroke. Example: with a 24 px tick area the bend sits
     * 8.808 px right of and 20.136 px below the tick area's corner.
     */
    private static final float[] keyframes = {0f, 0.473f, 0.367f, 0.839f, 1f, 0.207f};

    /**
     * Posted through scheduleSelf; each run advances the animation by one frame.
     */
    private final Runnable animationRunnable = new Runnable() {
        @Override public void run() {
            onAnimationFrame();
        }
    };

    /**
     * Collects pixel sizes and colors; cornerRadius and animDuration have no setters, so they keep
     * their defaults of 2 and 200 ms.
     */
    public static class Builder {
        private int width;
        private int height;
        private int strokeWidth;
        private ColorStateList strokeColor;
        private int animDuration;
        private int tickColor;
        private int boxSize;
        private int cornerRadius;

        public Builder(Context context, int defStyleRes) {
            this(context, null, 0, defStyleRes);
        }

        public Builder(
                Context context,
                AttributeSet attrs,
                int defStyleAttr,
                int defStyleRes
        ) {
            // Defaults: a 64 px intrinsic square, a 32 px box, a 4 px stroke and a white tick.
            animDuration = 200;
            cornerRadius = 2;
            strokeWidth = 4;
            width = height = 64;
            boxSize = 32;
            tickColor = Color.WHITE;

            // Stroke colors keyed by state: the first entry matches when state_checked is absent
            // and the second when it is present; getColorForState uses the first entry that
            // matches.
            if (strokeColor == null) {
                setStrokeColor(new ColorStateList(
                        new int[][]{
                                new int[]{-android.R.attr.state_checked}, // not checked
                                new int[]{android.R.attr.state_checked}   // checked
                        },
                        new int[]{
                                Color.parseColor("#858796"),
                                Color.parseColor("#456281"),
                        }
                ));
            }
        }

        public CheckBoxDrawable build() {
            // If setStrokeColor(null) was called there are no colors, so build falls back to black
            // for every state.
            if(strokeColor == null) {
                strokeColor = ColorStateList.valueOf(Color.BLACK);
            }

            return new CheckBoxDrawable(
                    width, height, boxSize, cornerRadius, strokeWidth, strokeColor, tickColor, animDuration
            );
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setStrokeWidth(int size) {
            this.strokeWidth = size;
            return this;
        }

        public Builder setStrokeColor(ColorStateList color) {
            this.strokeColor = color;
            return this;
        }

        public Builder setTickColor(int color) {
            this.tickColor = color;
            return this;
        }

        public Builder setBoxSize(int size) {
            this.boxSize = size;
            return this;
        }
    }

    private CheckBoxDrawable(int width, int height, int boxSize, int cornerRadius, int strokeSize, ColorStateList strokeColor, int tickColor, int animDuration) {
        ALog.INSTANCE.d("CheckBoxDrawable", "entering constructor");
        this.width = width;
        this.height = height;
        this.boxSize = boxSize;
        this.cornerRadius = cornerRadius;
        this.strokeSize = strokeSize;
        this.strokeColor = strokeColor;
        this.tickColor = tickColor;
        this.animDuration = animDuration;

        paint = new Paint();
        paint.setAntiAlias(true);
        bounds = new RectF();
        tickPath = new Path();
    }

    /**
     * Builds the visible part of the tick for the given progress inside a square of side boxWidth
     * whose corner is at (bl, bt). Progress below baseRatio is rescaled onto the first segment and
     * the rest onto the second. Example: with checked true and progress at half of baseRatio, the
     * line ends halfway from point 0 to the bend.
     */
    private Path buildTickPath(Path tickPath, float bl, float bt, float boxWidth, float progress, boolean checked) {
        // The path is rebuilt only when progress or the bounds change; otherwise the previous path is reused.
        if (lastProgress == progress) return tickPath;

        lastProgress = progress;

        float l1ksc0 = bl + boxWidth * keyframes[0], t1ksc0 = bt + boxWidth * keyframes[1];
        float l1ksc1 = bl + boxWidth * keyframes[2], t1ksc1 = bt + boxWidth * keyframes[3];
        float l1ksc2 = bl + boxWidth * keyframes[4], t1ksc2 = bt + boxWidth * keyframes[5];

        // base is the length of the short stroke from point 0 to the bend; baseRatio is the share
        // of progress spent on the first segment.
        float base = (float) Math.sqrt(Math.pow(l1ksc0 - l1ksc1, 2) + Math.pow(t1ksc0 - t1ksc1, 2));
        float height = base + (float) Math.sqrt(Math.pow(l1ksc0 - l1ksc1, 2) + Math.pow(t1ksc0 - t1ksc1, 2));
        float baseRatio = base / height;

        // Reset before adding segments so nothing from the previous progress remains in the path.
        tickPath.reset();
        if(checked) {
            tickPath.moveTo(l1ksc0, t1ksc0);
            if (progress < baseRatio) {
                progress /= baseRatio;
                tickPath.lineTo(
                        l1ksc0 * (1 - progress) + l1ksc1 * progress,
                        t1ksc0 * (1 - progress) + t1ksc1 * progress
                );
            } else {
                progress = (progress - baseRatio) / (1 - baseRatio);
                tickPath.lineTo(l1ksc1, t1ksc1);
                tickPath.lineTo(
                        l1ksc1 * (1 - progress) + l1ksc2 * progress,
                        t1ksc1 * (1 - progress) + t1ksc2 * progress
                );
            }
        } else {
            // Unchecked mode removes the tick. The first phase pulls the short stroke's free end
            // in toward the bend, and the second pulls the bend toward point 2, so nothing is left
            // at progress 1.
            tickPath.moveTo(l1ksc2, t1ksc2);
            if (progress < baseRatio) {
                progress /= baseRatio;
                tickPath.lineTo(l1ksc1, t1ksc1);
                tickPath.lineTo(
                        l1ksc0 * (1 - progress) + l1ksc1 * progress,
                        t1ksc0 * (1 - progress) + t1ksc1 * progress
                );
            } else {
                progress = (progress - baseRatio) / (1 - baseRatio);
                tickPath.lineTo(
                        l1ksc1 * (1 - progress) + l1ksc2 * progress,
                        t1ksc1 * (1 - progress) + t1ksc2 * progress
                );
            }
        }
        return tickPath;
    }

    /**
     * While running, the first 40% of progress closes the outline inward into a solid box,
     * blending from fromColor to currentColor. The remaining 60% draws the tick over the filled
     * box with its own 0 to 1 progress. When idle, it draws the filled box and the full tick.
     */
    private void drawChecked(Canvas canvas) {

        // The tick area is the box minus one stroke on each side; for example, box 32 and stroke 4
        // give a 24 px area offset 4 px from the box corner.
        float tickWidth = boxSize - 2 * strokeSize;
        float tickLeft = bounds.left + strokeSize;
        float tickTop = bounds.top + strokeSize;

        if (this.isRunning()) {
            if (this.progress < 0.4f) {
                // draw shrink box
                float progress = this.progress / 0.4f;

                // A thick stroked rectangle grows inward: its stroke width rises from 0 to
                // (boxSize - strokeSize) / 2, and the inset keeps the stroke centered in the band
                // it covers. Example: box 32, stroke 4 and progress 0.2 give local 0.5, width 7
                // and inset 5, so it paints from 1.5 to 8.5 px in from each edge.
                float sizeHalfRemained = (boxSize - strokeSize) / 2f * progress;
                float basePadding = sizeHalfRemained / 2 + strokeSize / 2f;
                float inset = basePadding - 0.5f;

                paint.setColor(CustomizationUtil.getMiddleColor(fromColor, this.currentColor, progress));
                paint.setStrokeWidth(sizeHalfRemained);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(
                        bounds.left + inset,
                        bounds.top + inset,
                        bounds.right - inset,
                        bounds.bottom - inset,
                        paint
                );

                // The outline is drawn over the band at the normal stroke width, in the same
                // blended color.
                paint.setStrokeWidth(strokeSize);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            } else {
                // draw filled box and tick
                float progress = (this.progress - 0.4f) / 0.6f;

                paint.setColor(this.currentColor);
                paint.setStrokeWidth(strokeSize);
                // FILL_AND_STROKE fills the box and also covers the stroke width, so the fill
                // reaches the outline's outer edge.
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

                paint.setStyle(Paint.Style.STROKE);
                // BUTT caps and MITER joins give the tick square ends and a sharp bend.
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(this.tickColor);

                Path path = buildTickPath(tickPath, tickLeft, tickTop, tickWidth, progress, true);
                canvas.drawPath(path, paint);
            }
        } else {
            paint.setColor(this.currentColor);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.MITER);
            paint.setStrokeCap(Paint.Cap.BUTT);
            paint.setColor(this.tickColor);

            // Progress 1 yields the complete tick; the lastProgress cache lets repeated idle draws
            // reuse the same path.
            Path path = buildTickPath(tickPath, tickLeft, tickTop, tickWidth, 1, true);
            canvas.drawPath(path, paint);
        }
    }

    /**
     * Reverse of drawChecked. While running, the first 60% retracts the tick over a box filled
     * with fromColor, and the last 40% thins the inward band from full width to zero while
     * blending to currentColor. When idle, only the outline is stroked.
     */
    private void drawUnchecked(Canvas canvas) {
        if (this.isRunning()) {
            if (this.progress < 0.6f) {
                // draw tick remove anim
                float tickWidth = boxSize - 2 * strokeSize;
                float tickLeft = bounds.left + strokeSize;
                float tickTop = bounds.top + strokeSize;
                float progress = this.progress / 0.6f;

                paint.setColor(this.fromColor);
                paint.setStrokeWidth(strokeSize);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);

                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeJoin(Paint.Join.MITER);
                paint.setStrokeCap(Paint.Cap.BUTT);
                paint.setColor(this.tickColor);

                Path path = buildTickPath(tickPath, tickLeft, tickTop, tickWidth, progress, false);
                canvas.drawPath(path, paint);
            } else {
                // draw enlarge box
                float progress = (this.progress + 0.4f - 1f) / 0.4f;

                float sizeHalfRemained = (boxSize - strokeSize) / 2f * (1 - progress);
                float basePadding = sizeHalfRemained / 2 + strokeSize / 2f;
                float inset = basePadding - 0.5f;

                paint.setColor(CustomizationUtil.getMiddleColor(this.fromColor, this.currentColor, progress));
                paint.setStrokeWidth(sizeHalfRemained);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(
                        bounds.left + inset,
                        bounds.top + inset,
                        bounds.right - inset,
                        bounds.bottom - inset,
                        paint
                );

                paint.setStrokeWidth(strokeSize);
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
            }
        } else {
            // STROKE style leaves the box interior empty in the idle unchecked look.
            paint.setColor(currentColor);
            paint.setStrokeWidth(strokeSize);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, paint);
        }
    }

    /**
     * Starts the clock and clears progress, so the first frame drawn after start shows the
     * beginning of the transition.
     */
    private void resetAnimation() {
        this.startTime = SystemClock.uptimeMillis();
        this.progress = 0;
    }

    /**
     * Progress is elapsed uptime over animDuration, capped at 1; for example, 100 ms into a 200 ms
     * run gives 0.5. Reaching 1 clears running before the check below, so no further frame is
     * scheduled and the final invalidate draws the idle look.
     */
    private void onAnimationFrame() {
        this.progress = Math.min(1f, (float) (SystemClock.uptimeMillis() - startTime) / animDuration);

        if (this.progress == 1f) {
            this.running = false;
        }
        if (this.isRunning()) {
            // Schedules the next frame about 16 ms later; scheduleSelf keeps running true.
            this.scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        }
        invalidateSelf();
    }

    public void setSkipAnimation(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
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

    /**
     * Returning true makes the host pass state changes to onStateChange, which drives both the
     * checked look and the color.
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Re-centers the box square and invalidates the cached tick path, since the tick coordinates
     * depend on where the box sits.
     */
    @Override
    protected void onBoundsChange(Rect bounds) {
        this.bounds.set(
                bounds.exactCenterX() - boxSize / 2,
                bounds.exactCenterY() - boxSize / 2,
                bounds.exactCenterX() + boxSize / 2,
                bounds.exactCenterY() + boxSize / 2
        );
        lastProgress = -1;
    }

    @Override
    public void draw(Canvas canvas) {
        if(checked) {
            drawChecked(canvas);
        } else {
            drawUnchecked(canvas);
        }
    }

    /**
     * Updates checked state and color from the new state set and returns true when a redraw is
     * needed. The checked change is handled first: start sets running through scheduleSelf, so the
     * color branch below sees a running animation and keeps the old color as fromColor to blend
     * from.
     */
    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean checked = PermissionsUtil.hasState(stateSet, android.R.attr.state_checked);
        int newColor = this.strokeColor.getColorForState(stateSet, this.currentColor);
        boolean changed = false;

        if (this.checked != checked) {
            this.checked = checked;
            changed = true;

            if (!skipAnimation && animationEnabled) {
                start();
            }
        }

        if(this.currentColor != newColor) {
            // When idle there is nothing to blend from, so fromColor equals the new color and the
            // draws show no blend.
            this.fromColor = this.isRunning() ? this.currentColor : newColor;
            this.currentColor = newColor;
            return true;
        } else if (!this.isRunning()) {
            this.fromColor = newColor;
        }

        return changed;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the unchecked box has an empty interior and the paint is
        // antialiased.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Restarts from progress 0 even if an animation is in flight; the first frame runs about 16 ms
     * later.
     */
    @Override
    public void start() {
        resetAnimation();
        scheduleSelf(animationRunnable, SystemClock.uptimeMillis() + 16);
        invalidateSelf();
    }

    /**
     * Clears running and drops the pending frame; progress keeps its last value, but draws ignore
     * it because isRunning now returns false.
     */
    @Override
    public void stop() {
        running = false;
        unscheduleSelf(animationRunnable);
        invalidateSelf();
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    /**
     * Every schedule, including start and each frame, marks the drawable running; only the final
     * frame and stop clear the flag.
     */
    @Override
    public void scheduleSelf(Runnable what, long when) {
        running = true;
        super.scheduleSelf(what, when);
    }

}
