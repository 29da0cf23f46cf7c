/*
 * Reads and writes a view's alpha and horizontal translation. On each call it takes the
 * AnimatorCompat.wrap(view) object when AnimatorCompat.useNativeAnimator is true, and direct View
 * calls otherwise. The flag is read per call, so a setter and a later getter take the same path
 * only if the flag did not change in between.
 */
package unnamed;

import android.view.View;

public abstract class ViewPropertyCompat {
    public static void setAlpha(View view, float f) {
        if (AnimatorCompat.useNativeAnimator)
            AnimatorCompat.wrap(view).setAlpha(f);
        else
            LegacyViewProperties.setAlpha(view, f);
    }

    // Without the wrapper this reads the view's alpha.
    public static float getAlpha(View view) {
        return AnimatorCompat.useNativeAnimator ? AnimatorCompat.wrap(view).getAlpha() : view.getAlpha();
    }

    public static void setTranslationX(View view, float f) {
        if (AnimatorCompat.useNativeAnimator)
            AnimatorCompat.wrap(view).setTranslationX(f);
        else
            LegacyViewProperties.setTranslationX(view, f);
    }

    // Without the wrapper this reads the view's translation X.
    public static float getTranslationX(View view) {
        return AnimatorCompat.useNativeAnimator ? AnimatorCompat.wrap(view).getTranslationX() : LegacyViewProperties.getTranslationX(view);
    }

    /**
     * Fallback path: each method forwards directly to the View method of the same name.
     */
    private static abstract class LegacyViewProperties {
        static void setAlpha(View view, float f) {
            view.setAlpha(f);
        }

        static float getTranslationX(View view) {
            return view.getTranslationX();
        }

        static void setTranslationX(View view, float f) {
            view.setTranslationX(f);
        }

        static float getX(View view) {
            return view.getX();
        }
    }
}
