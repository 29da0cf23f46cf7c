package com.calldorado.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_block.xml: the toolbar and the five option rows.
 */
public class CdoActivityBlockBinding extends ViewDataBinding {
    public final CdoIncludeToolbarBinding toolbar;
    public final CdoIncludeBlockItemBinding hiddenNumbers;
    public final CdoIncludeBlockItemBinding internationalNumbers;
    public final CdoIncludeBlockItemBinding manualNumbers;
    public final CdoIncludeBlockItemBinding howToBlock;
    public final CdoIncludeBlockItemBinding myBlocked;

    public CdoActivityBlockBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = new CdoIncludeToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
        hiddenNumbers = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.hidden_numbers));
        internationalNumbers = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.international_numbers));
        manualNumbers = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.manual_numbers));
        howToBlock = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.how_to_block));
        myBlocked = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.my_blocked));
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
