/*
 * Holds a TextView root for view binding; getRoot returns it as a plain View through the typed
 * getter.
 */
package com.calldorado.android.databinding;

public final class CdoWeatherCardMenuItemBinding implements androidx.viewbinding.ViewBinding {

    private android.widget.TextView rootView;

    public android.widget.TextView getRootView() {
        return rootView;
    }

    @Override
    public android.view.View getRoot() {
        return getRootView();
    }

}
