/*
 * Static helper that resets a view's translation through ViewSlider when a drag ends. A null view
 * is ignored.
 */
package com.calldorado.ui.wic;

import android.view.View;

/**
 * Ends a drag of a WIC window: a sideways offset left by the drag is taken back.
 */
public final class WicDragHelper {

    private WicDragHelper() {
    }

    public static void onRelease(View view) {
        if (view != null) {
            ViewSlider.resetTranslation(view);
        }
    }
}
