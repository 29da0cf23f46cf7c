/*
 * Wraps one settings row. It looks up no child views and gives access only to the row view,
 * through getRootLayout, which returns the result of getRoot.
 */
package com.calldorado.android.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_settings_item.xml: finds the views by id.
 */
public class CdoSettingsItemBinding extends HandWrittenBinding {

    public CdoSettingsItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }

    /** The row itself (the include's root), which takes the row's clicks and ripple. */
    public View getRootLayout() {
        return getRoot();
    }
}
