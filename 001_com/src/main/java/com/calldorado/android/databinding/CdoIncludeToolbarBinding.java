package com.calldorado.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_include_toolbar.xml: finds the views by id.
 */
public class CdoIncludeToolbarBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView icBack;
    public final ImageView icLogo;
    public final TextView tvHeader;

    public CdoIncludeToolbarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = (Toolbar) root;
        icBack = root.findViewById(R.id.ic_back);
        icLogo = root.findViewById(R.id.ic_logo);
        tvHeader = root.findViewById(R.id.tv_header);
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
