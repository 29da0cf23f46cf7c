/*
 * Exposes a ConstraintLayout as a view binding root, and getRoot delegates to getRootView so both
 * return the same stored field.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class CdoViewpageAdViewBinding implements ViewBinding {
    private ConstraintLayout rootView;

    public ConstraintLayout getRootView() {
        return rootView;
    }

    @Override
    public View getRoot() {
        return getRootView();
    }
}
