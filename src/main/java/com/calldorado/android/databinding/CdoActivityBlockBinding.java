/*
 * Looks up the toolbar and the five option rows by id in an already inflated root, and wraps each
 * in its own include binding so the activity reaches a row's views through one field. The base
 * class receives the component and the root before any lookup.
 */
package com.calldorado.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_block.xml: the toolbar and the five option rows.
 */
public class CdoActivityBlockBinding extends HandWrittenBinding {
    public final CdoIncludeToolbarBinding toolbar;
    public final CdoIncludeBlockItemBinding hiddenNumbers;
    public final CdoIncludeBlockItemBinding internationalNumbers;
    public final CdoIncludeBlockItemBinding manualNumbers;
    public final CdoIncludeBlockItemBinding howToBlock;
    public final CdoIncludeBlockItemBinding myBlocked;

    public CdoActivityBlockBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // Each lookup result goes straight into an include binding, so the ids must exist in the
        // layout the root came from; a missing id hands that binding null.
        toolbar = new CdoIncludeToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
        hiddenNumbers = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.hidden_numbers));
        internationalNumbers = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.international_numbers));
        manualNumbers = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.manual_numbers));
        howToBlock = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.how_to_block));
        myBlocked = new CdoIncludeBlockItemBinding(bindingComponent, root.findViewById(R.id.my_blocked));
    }
}
