/*
 * Holds a RelativeLayout root for view binding; getRoot returns that same field as a plain View
 * through the typed getter.
 */
package com.calldorado.android.databinding;

public final class CdoWicActivityBinding implements androidx.viewbinding.ViewBinding {

    private android.widget.RelativeLayout rootView;

    public android.widget.RelativeLayout getRootView() {
        return rootView;
    }

    @Override
    public android.view.View getRoot() {
        return getRootView();
    }

}
