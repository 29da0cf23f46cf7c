/*
 * Binds the USA legislation settings screen: a header, a body title and text, a button and a
 * switch, each found once by id. The static inflate builds the layout and the binding in one step.
 */
package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_settings_usa_legislation_activity_layout.xml: finds the views by id.
 */
public class CdoSettingsUsaLegislationActivityLayoutBinding extends HandWrittenBinding {
    public final TextView headerTv;
    public final TextView bodyTitle;
    public final TextView bodyContent;
    public final Button button;
    public final SwitchCompat checkboxToggle;

    public CdoSettingsUsaLegislationActivityLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        headerTv = root.findViewById(R.id.header_tv);
        bodyTitle = root.findViewById(R.id.body_title);
        bodyContent = root.findViewById(R.id.body_content);
        button = root.findViewById(R.id.button);
        checkboxToggle = root.findViewById(R.id.checkbox_toggle);
    }

    /**
     * The layout is inflated with no parent, so the XML root's layout parameters are not applied
     * until the caller attaches the view. The binding component passed on is null.
     */
    public static CdoSettingsUsaLegislationActivityLayoutBinding inflate(LayoutInflater inflater) {
        return new CdoSettingsUsaLegislationActivityLayoutBinding(null, inflater.inflate(R.layout.cdo_settings_usa_legislation_activity_layout, null, false));
    }
}
