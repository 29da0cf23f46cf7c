/*
 * Holds a CustomConstraintLayout root for view binding; getRoot returns that same field as a plain
 * View through the typed getter, unchanged.
 */
package com.calldorado.android.databinding;

public final class CdoWicRevealedViewAnimBinding implements androidx.viewbinding.ViewBinding {

    private com.calldorado.ui.views.custom.CustomConstraintLayout rootView;

    public com.calldorado.ui.views.custom.CustomConstraintLayout getRootView() {
        return rootView;
    }

    @Override
    public android.view.View getRoot() {
        return getRootView();
    }

}
