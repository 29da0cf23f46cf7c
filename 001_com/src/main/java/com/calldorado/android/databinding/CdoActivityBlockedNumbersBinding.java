package com.calldorado.android.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_blocked_numbers.xml: finds the views by id.
 */
public class CdoActivityBlockedNumbersBinding extends ViewDataBinding {
    public final Toolbar toolbar;
    public final ImageView toolbarIcBack;
    public final SearchView toolbarSearch;
    public final RecyclerView recyclerView;

    public CdoActivityBlockedNumbersBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        toolbar = root.findViewById(R.id.toolbar);
        toolbarIcBack = root.findViewById(R.id.toolbar_ic_back);
        toolbarSearch = root.findViewById(R.id.toolbar_search);
        recyclerView = root.findViewById(R.id.recycler_view);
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
