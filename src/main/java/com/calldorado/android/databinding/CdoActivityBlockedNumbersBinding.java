/*
 * Gives the blocked-numbers screen typed fields for its toolbar, back icon, search view and list,
 * found by id once in the inflated root. The fields are final and set only here, so they always
 * refer to the views present at construction.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_blocked_numbers.xml: finds the views by id.
 */
public class CdoActivityBlockedNumbersBinding extends HandWrittenBinding {
    public final Toolbar toolbar;
    public final ImageView toolbarIcBack;
    public final SearchView toolbarSearch;
    public final RecyclerView recyclerView;

    public CdoActivityBlockedNumbersBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // findViewById returns null for an id the layout lacks, and the field then stays null for
        // the binding's whole life.
        toolbar = root.findViewById(R.id.toolbar);
        toolbarIcBack = root.findViewById(R.id.toolbar_ic_back);
        toolbarSearch = root.findViewById(R.id.toolbar_search);
        recyclerView = root.findViewById(R.id.recycler_view);
    }
}
