/*
 * Binds the USA legislation bottom sheet: two header texts, a list and an accept button, each
 * found once by id. inflate builds the sheet's layout and this binding together.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_settings_usa_legislation_bottom_sheet_layout.xml: finds the views by id.
 */
public class CdoSettingsUsaLegislationBottomSheetLayoutBinding extends HandWrittenBinding {
    public final TextView headerTitle;
    public final TextView headerTitleNoLegislation;
    /**
     * A RecyclerView shows nothing until it is given an adapter and a layout manager.
     */
    public final RecyclerView cdoUsaLegislationRv;
    public final Button stateAcceptBtn;

    public CdoSettingsUsaLegislationBottomSheetLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        headerTitle = root.findViewById(R.id.header_title);
        headerTitleNoLegislation = root.findViewById(R.id.header_title_no_legislation);
        cdoUsaLegislationRv = root.findViewById(R.id.cdo_usa_legislation_rv);
        stateAcceptBtn = root.findViewById(R.id.state_accept_btn);
    }

    /**
     * The layout is inflated with no parent and attachToRoot false, so the caller must add the
     * returned root to a container. The binding component passed on is null.
     */
    public static CdoSettingsUsaLegislationBottomSheetLayoutBinding inflate(LayoutInflater inflater) {
        return new CdoSettingsUsaLegislationBottomSheetLayoutBinding(null, inflater.inflate(R.layout.cdo_settings_usa_legislation_bottom_sheet_layout, null, false));
    }
}
