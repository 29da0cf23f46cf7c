package com.calldorado.android.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_settings_item.xml: finds the views by id.
 */
public class CdoSettingsItemBinding extends ViewDataBinding {


    public CdoSettingsItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }

    /** The row itself (the include's root), which takes the row's clicks and ripple. */
    public View getRootLayout() {
        return getRoot();
    }

    @Override
    protected void executeBindings() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }
}
