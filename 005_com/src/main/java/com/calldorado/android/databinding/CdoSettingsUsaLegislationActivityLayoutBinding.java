package com.calldorado.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_settings_usa_legislation_activity_layout.xml: finds the views by id.
 */
public class CdoSettingsUsaLegislationActivityLayoutBinding extends ViewDataBinding {
    public final TextView headerTv;
    public final TextView bodyTitle;
    public final TextView bodyContent;
    public final Button button;
    public final SwitchCompat checkboxToggle;

    public CdoSettingsUsaLegislationActivityLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        headerTv = root.findViewById(R.id.header_tv);
        bodyTitle = root.findViewById(R.id.body_title);
        bodyContent = root.findViewById(R.id.body_content);
        button = root.findViewById(R.id.button);
        checkboxToggle = root.findViewById(R.id.checkbox_toggle);
    }

    public static CdoSettingsUsaLegislationActivityLayoutBinding inflate(LayoutInflater inflater) {
        return new CdoSettingsUsaLegislationActivityLayoutBinding(null, inflater.inflate(R.layout.cdo_settings_usa_legislation_activity_layout, null, false));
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
