package unnamed;

import android.view.View;

/**
 * Reads and moves a view horizontally, through {@link ViewTranslationImpl} when
 * {@link ViewTranslationImpl#SUPPORTED} is set and directly on the {@link View} otherwise.
 */
public abstract class ViewTranslationCompat {

    /**
     * Sets the horizontal translation of the view relative to its left position.
     *
     * @param value the horizontal translation, in pixels
     * @see #getTranslationX(View)
     */
    public static void setTranslationX(View view, float value) {
        // All three methods test the same flag, so a setter and a getter called under the same
        // flag value go through the same implementation.
        if (ViewTranslationImpl.SUPPORTED) {
            ViewTranslationImpl.forView(view).setTranslationX(value);
        } else {
            LegacyImpl.setTranslationX(view, value);
        }
    }

    /**
     * Returns the horizontal translation of the view relative to its left position.
     *
     * @return The horizontal translation, in pixels.
     * @see #setTranslationX(View, float)
     */
    public static float getTranslationX(View view) {
        if (ViewTranslationImpl.SUPPORTED) {
            return ViewTranslationImpl.forView(view).getTranslationX();
        } else {
            return LegacyImpl.getTranslationX(view);
        }
    }

    /**
     * Returns the visual x position of the view.
     *
     * @return The visual x position of this view, in pixels.
     */
    public static float getX(View view) {
        // On a View the visual x is its left position plus its horizontal translation.
        if (ViewTranslationImpl.SUPPORTED) {
            return ViewTranslationImpl.forView(view).getX();
        } else {
            return LegacyImpl.getX(view);
        }
    }

    /**
     * Direct calls on the {@link View} itself.
     */
    private static abstract class LegacyImpl {
        static float getTranslationX(View view) {
            return view.getTranslationX();
        }

        static void setTranslationX(View view, float value) {
            view.setTranslationX(value);
        }

        static float getX(View view) {
            return view.getX();
        }

    }
}
