/*
 * Wraps one View and forwards translation and position calls to it unchanged; forView is the only
 * way to get an instance.
 */
package unnamed;

import android.os.Build;
import android.view.View;

/**
 * The path ViewTranslationCompat takes when SUPPORTED is set, i.e. on platforms older than API 11.
 * The SDK's minimum is higher, so the flag is false and this only wraps the view.
 */
final class ViewTranslationImpl {

    /**
     * Read once when the class loads, from the running platform's API level.
     */
    static final boolean SUPPORTED = Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB;

    private final View view;

    private ViewTranslationImpl(View view) {
        this.view = view;
    }

    static ViewTranslationImpl forView(View view) {
        return new ViewTranslationImpl(view);
    }

    float getTranslationX() {
        return view.getTranslationX();
    }

    void setTranslationX(float value) {
        view.setTranslationX(value);
    }

    float getX() {
        return view.getX();
    }
}
