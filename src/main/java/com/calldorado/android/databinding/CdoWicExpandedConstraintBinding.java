/*
 * Holds a CardView root for view binding; getRoot returns that same field as a plain View through
 * the typed getter.
 */
package com.calldorado.android.databinding;

public final class CdoWicExpandedConstraintBinding implements androidx.viewbinding.ViewBinding {

    private androidx.cardview.widget.CardView rootView;

    public androidx.cardview.widget.CardView getRootView() {
        return rootView;
    }

    @Override
    public android.view.View getRoot() {
        return getRootView();
    }

}
