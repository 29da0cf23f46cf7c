/*
 * Overrides dispatchKeyEvent so a registered listener sees each key event before the layout's
 * normal dispatch, and a true result from the listener consumes the event.
 */
package com.calldorado.ui.views.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * A ConstraintLayout that hands the key events it receives (e.g. back) to a listener first.
 */
public class CustomConstraintLayout extends ConstraintLayout {

    private OnKeyEventListener onKeyEventListener;

    public CustomConstraintLayout(Context context) {
        super(context);
    }

    public CustomConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyEventListener(OnKeyEventListener onKeyEventListener) {
        this.onKeyEventListener = onKeyEventListener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // With no listener, or when the listener returns false, the event goes on to super, so
        // children and default handling still receive it.
        if (onKeyEventListener != null && onKeyEventListener.onKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public interface OnKeyEventListener {
        /**
         * Return true to stop any further dispatch of the event.
         */
        boolean onKeyEvent(KeyEvent event);
    }
}
