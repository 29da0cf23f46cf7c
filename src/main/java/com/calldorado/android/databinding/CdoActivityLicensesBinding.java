/*
 * Holds direct references to the views of the licenses screen, each looked up once by id in the
 * constructor. The toolbar is wrapped in its own binding, built from the view that carries the
 * toolbar id.
 */
package com.calldorado.android.databinding;

import android.view.View;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_licenses.xml: finds the views by id.
 */
public class CdoActivityLicensesBinding extends HandWrittenBinding {
    public final CdoIncludeToolbarBinding toolbar;
    public final RecyclerView licensesList;

    public CdoActivityLicensesBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        toolbar = new CdoIncludeToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
        licensesList = root.findViewById(R.id.licenses_list);
    }
}
