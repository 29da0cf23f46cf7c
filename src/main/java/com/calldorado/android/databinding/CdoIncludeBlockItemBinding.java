/*
 * Holds the icon, title, summary, state text and switch of one option row, each found by id inside
 * the view this row binding is given.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;

import com.calldorado.android.R;
import com.calldorado.ui.views.SvgFontView;

/**
 * Written by hand for cdo_include_block_item.xml (one option row of the blocking screen).
 */
public class CdoIncludeBlockItemBinding extends HandWrittenBinding {
    public final View root;
    public final SvgFontView icon;
    public final TextView textTitle;
    public final TextView textSummary;
    public final TextView tvState;
    public final SwitchCompat switchComponent;

    public CdoIncludeBlockItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // The field shadows the constructor parameter, hence this.root. findViewById also matches
        // the view itself, so if the passed view has id root, the field is that same view.
        this.root = root.findViewById(R.id.root);
        icon = root.findViewById(R.id.icon);
        textTitle = root.findViewById(R.id.text_title);
        textSummary = root.findViewById(R.id.text_summary);
        tvState = root.findViewById(R.id.tv_state);
        switchComponent = root.findViewById(R.id.switch_component);
    }
}
