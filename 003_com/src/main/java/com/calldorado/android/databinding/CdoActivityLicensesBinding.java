package com.calldorado.android.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_licenses.xml: finds the views by id.
 */
public class CdoActivityLicensesBinding extends ViewDataBinding {
    public final CdoIncludeToolbarBinding toolbar;
    public final RecyclerView licensesList;

    public CdoActivityLicensesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = new CdoIncludeToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
        licensesList = root.findViewById(R.id.licenses_list);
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
