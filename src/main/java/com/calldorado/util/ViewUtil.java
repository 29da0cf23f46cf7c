/*
 * Static helpers that build backgrounds, tints and icon views for views made in code, and turn
 * views, drawables and app icons into bitmaps. The ripple helpers chain: setSelectorOrRipple fades
 * the accent colour with adjustAlpha and passes it to setRipple, which picks the round mask of
 * setCircularRipple or a rectangular one. The view-to-bitmap helpers measure with UNSPECIFIED, lay
 * out at the measured size and draw into an ARGB_8888 bitmap of at least 1x1.
 * getBitmapFromDrawable is the shared step behind convertDrawableToBitmap and
 * convertAppIconToSquared.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ui.views.SvgFontView;

/**
 * Colour, shape and bitmap helpers for views the SDK builds in code.
 */
public class ViewUtil {

    /**
     * The colour with its alpha scaled by factor (0..1).
     */
    /** The window type for a window drawn above other apps: TYPE_APPLICATION_OVERLAY on O+, else TYPE_PHONE. */
    public static int getWindowType(android.app.Activity activity) {
        // TYPE_APPLICATION_OVERLAY exists only from API 26, and from that level the platform
        // refuses overlay windows of the older phone type, so the choice follows SDK_INT.
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O ? android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : android.view.WindowManager.LayoutParams.TYPE_PHONE;
    }

    /** A separate copy of the drawable, tinted with the colour. */
    public static Drawable cloneDrawable(Drawable drawable, int color) {
        // newDrawable gives a fresh drawable sharing the resource's state and mutate gives it its
        // own, so the tint does not recolour other drawables loaded from the same resource.
        return changeDrawableColor(drawable.getConstantState().newDrawable().mutate(), color);
    }

    public static int adjustAlpha(int color, float factor) {
        // Only the alpha changes, rounded to nearest: an opaque accent (alpha 255) at factor 0.3
        // gives round(76.5) = 77, the value setSelectorOrRipple uses. Keep factor within 0..1 so
        // the alpha stays within 0..255.
        int alpha = Math.round(Color.alpha(color) * factor);
        return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
    }

    /**
     * A tinted copy of the drawable; null stays null.
     */
    public static Drawable changeDrawableColor(Drawable drawable, int color) {
        if (drawable == null) {
            return null;
        }
        // mutate detaches the drawable from state shared with other copies of the resource, so the
        // tint stays on this instance; the returned wrapper is what carries the tint.
        Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }

    /**
     * A round ripple in the given colour on the view's background.
     */
    public static void setCircularRipple(Context context, View view, int color) {
        GradientDrawable mask = new GradientDrawable();
        mask.setShape(GradientDrawable.OVAL);
        // A ripple mask is used only for its alpha, so any opaque colour works; the oval shape is
        // what makes the ripple round.
        mask.setColor(Color.WHITE);
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), null, mask));
        // Ripples show on the pressed state, which a view only gets when clickable, so this is set
        // even without a click listener.
        view.setClickable(true);
    }

    /**
     * A ripple in the given colour on the view's background: round (setCircularRipple) when circle
     * is true, else filling the view's bounds.
     */
    public static void setRipple(Context context, View view, boolean circle, int color) {
        if (circle) {
            setCircularRipple(context, view, color);
            return;
        }
        // With a null content layer the view shows only the ripple; the ColorDrawable mask keeps
        // the ripple inside the view's bounds.
        view.setBackground(new RippleDrawable(ColorStateList.valueOf(color), null, new ColorDrawable(Color.WHITE)));
        view.setClickable(true);
    }

    /**
     * The view drawn at its own measured size into a bitmap drawable (e.g. an icon-font glyph used
     * as a star image).
     */
    public static Drawable convertViewToDrawable(Context context, View view) {
        // UNSPECIFIED lets the view pick its own size; layout then gives it those bounds, which
        // draw needs.
        int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        // createBitmap throws on a zero width or height, so an empty view still yields a 1x1
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * A ripple in the SDK's accent colour on a button-like view (round when circle is true).
     */
    public static void setSelectorOrRipple(Context context, View view, boolean circle) {
        setRipple(context, view, circle, adjustAlpha(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context), 0.3f));
    }

    /** The theme's press feedback (selectableItemBackground) as the view's background. */
    public static void setBackgroundAttr(Context context, View view) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, resourceId is the drawable itself; if the theme lacks the
        // attribute it stays 0 and setBackgroundResource(0) clears the background.
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true);
        view.setBackgroundResource(value.resourceId);
    }

    /** A card's small icon: the icon-font glyph in the colour ("#RRGGBB"), 30dp square. */
    public static View getIconSmall(Context context, int fontRes, String color) {
        SvgFontView svg = new SvgFontView(context, fontRes);
        svg.setSize(30);
        svg.setGravity(Gravity.CENTER);
        // Color.parseColor throws IllegalArgumentException for text it cannot parse, such as a
        // colour without the leading #.
        svg.setColor(Color.parseColor(color));
        svg.setLayoutParams(new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 30), CustomizationUtil.dpToPx(context, 30)));
        return svg;
    }

    /** A card's large icon: the drawable, 50dp square. */
    public static View getIconLarge(Context context, int drawableRes) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(drawableRes);
        imageView.setLayoutParams(new FrameLayout.LayoutParams(CustomizationUtil.dpToPx(context, 50), CustomizationUtil.dpToPx(context, 50)));
        return imageView;
    }

    /** A two-state colour list for a pressed selector: the pressed colour while pressed, else the normal one. */
    public static ColorStateList getPressedColorSelector(int normalColor, int pressedColor) {
        // A ColorStateList takes the first state set that matches; the empty set matches every
        // state, so it must come after the pressed one.
        return new ColorStateList(new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{}},
                new int[]{pressedColor, normalColor});
    }

    /** Gives the view a generated id, so layout rules can refer to it. */
    public static void setId(View view) {
        view.setId(View.generateViewId());
    }

    /**
     * Gives the view at least the given width in dp.
     */
    public static void correctWidth(View view, int widthDp) {
        // dp to pixels by the display density, rounded: 48 dp at density 2.75 gives 132 px.
        view.setMinimumWidth(Math.round(widthDp * view.getResources().getDisplayMetrics().density));
    }

    /**
     * A rounded rectangle background; radius in dp.
     */
    public static void setRoundBackground(View view, int color, int radius) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The radius is scaled from dp to pixels, so 8 at density 3 gives 24 px corners; the
        // drawable is new on each call.
        background.setCornerRadius(radius * view.getResources().getDisplayMetrics().density);
        view.setBackground(background);
    }

    /** The view drawn at its own unconstrained measured size. */
    public static Bitmap convertViewToBitmap(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getMeasuredWidth()), Math.max(1, view.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap getBitmapFromDrawable(Drawable drawable) {
        // The fast path returns the drawable's own bitmap, not a copy, so drawing on the result
        // changes the drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size, such as a ColorDrawable, report -1 and so become a 1x1
        // bitmap.
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the bounds, so they are set to the bitmap size first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The app icon of the package as a bitmap; null when the package is not found.
     */
    public static Bitmap convertDrawableToBitmap(PackageManager packageManager, String packageName) {
        try {
            return getBitmapFromDrawable(packageManager.getApplicationIcon(packageName));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The bitmap with its corners rounded by radius pixels.
     */
    public static Bitmap getRoundCornerBitmap(Bitmap bitmap, int radius) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap pixels only
        // where it has alpha, so the corners outside it stay transparent. The radius is in pixels.
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }

    /** The bitmap as a drawable for the context's resources. */
    public static Drawable convertBitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /**
     * The host app's icon drawn centred on a square bitmap whose side is the icon's larger side.
     */
    public static Bitmap convertAppIconToSquared(Context context) {
        Bitmap icon = getBitmapFromDrawable(context.getApplicationInfo().loadIcon(context.getPackageManager()));
        // Example: a 96x72 icon gives a 96x96 square with the icon drawn at (0, 12), leaving
        // transparent bands above and below.
        int side = Math.max(icon.getWidth(), icon.getHeight());
        Bitmap square = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        new Canvas(square).drawBitmap(icon, (side - icon.getWidth()) / 2f, (side - icon.getHeight()) / 2f, null);
        return square;
    }
}
