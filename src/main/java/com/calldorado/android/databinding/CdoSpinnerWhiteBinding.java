/*
 * Exposes a LinearLayout as the root of a view binding, and getRoot returns the same object as
 * getRootView.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBinding;

public final class CdoSpinnerWhiteBinding implements ViewBinding {
    private LinearLayout rootView;

    public LinearLayout getRootView() {
        return rootView;
    }

    @Override
    public View getRoot() {
        return getRootView();
    }
}
