/*
 * Wraps an included toolbar. The view passed in is itself the toolbar, and the back icon, logo and
 * header are found inside it.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_include_toolbar.xml: finds the views by id.
 */
public class CdoIncludeToolbarBinding extends HandWrittenBinding {
    public final Toolbar toolbar;
    public final ImageView icBack;
    public final ImageView icLogo;
    public final TextView tvHeader;

    public CdoIncludeToolbarBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The cast throws ClassCastException unless the passed view is a Toolbar. A null view
        // passes the cast but fails on the next lookup.
        toolbar = (Toolbar) root;
        icBack = root.findViewById(R.id.ic_back);
        icLogo = root.findViewById(R.id.ic_logo);
        tvHeader = root.findViewById(R.id.tv_header);
    }
}
