/*
 * Gives the call-log screen typed access to its views: the toolbar include is wrapped in its own
 * binding, while the list is the bare RecyclerView found by id in the inflated root.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_block_calllog.xml.
 */
public class CdoActivityBlockCalllogBinding extends HandWrittenBinding {
    public final CdoIncludeToolbarBinding toolbar;
    public final RecyclerView recyclerView;

    public CdoActivityBlockCalllogBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = new CdoIncludeToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
