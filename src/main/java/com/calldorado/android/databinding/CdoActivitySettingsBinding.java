/*
 * Gives the settings screen typed references to its views, each looked up once by id when the
 * binding is built. Six rows are wrapped in CdoSettingsItemBinding and the toolbar in
 * CdoIncludeToolbarBinding, each built from the view with that id. The rest are plain views.
 * findViewById returns null for an id the layout lacks, so such a field would stay null.
 */
package com.calldorado.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.databinding.DataBindingComponent;
import com.calldorado.android.R;

/**
 * Written by hand for cdo_activity_settings.xml: finds the views by id.
 */
public class CdoActivitySettingsBinding extends HandWrittenBinding {
    public final CdoIncludeToolbarBinding toolbar;
    public final ScrollView scrollview;
    public final LinearLayout baselayout;
    public final CdoSettingsItemBinding darkMode;
    public final CdoSettingsItemBinding missedCalls;
    public final CdoSettingsItemBinding completedCalls;
    public final CdoSettingsItemBinding noAnswer;
    public final CdoSettingsItemBinding unknowCaller;
    public final CdoSettingsItemBinding blocking;
    public final TextView textviewPrefPersonalization;
    public final TextView textviewPrefDelete;
    public final TextView textviewPrefPrivacy;
    public final TextView textviewPrefLicenses;
    public final TextView textviewPrefReport;
    public final TextView textViewUsaLegislation;

    public CdoActivitySettingsBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
        // CdoIncludeToolbarBinding casts the view it is given to Toolbar, so the view with id
        // toolbar must be a Toolbar.
        toolbar = new CdoIncludeToolbarBinding(bindingComponent, root.findViewById(R.id.toolbar));
        scrollview = root.findViewById(R.id.scrollview);
        baselayout = root.findViewById(R.id.baselayout);
        // The six rows share one binding type and are told apart only by the id used to find each
        // one.
        darkMode = new CdoSettingsItemBinding(bindingComponent, root.findViewById(R.id.darkMode));
        missedCalls = new CdoSettingsItemBinding(bindingComponent, root.findViewById(R.id.missed_calls));
        completedCalls = new CdoSettingsItemBinding(bindingComponent, root.findViewById(R.id.completed_calls));
        noAnswer = new CdoSettingsItemBinding(bindingComponent, root.findViewById(R.id.noAnswer));
        unknowCaller = new CdoSettingsItemBinding(bindingComponent, root.findViewById(R.id.unknow_caller));
        blocking = new CdoSettingsItemBinding(bindingComponent, root.findViewById(R.id.blocking));
        // The text rows are stored as plain TextViews, not wrapped in bindings like the rows
        // above.
        textviewPrefPersonalization = root.findViewById(R.id.textviewPrefPersonalization);
        textviewPrefDelete = root.findViewById(R.id.textviewPrefDelete);
        textviewPrefPrivacy = root.findViewById(R.id.textviewPrefPrivacy);
        textviewPrefLicenses = root.findViewById(R.id.textviewPrefLicenses);
        textviewPrefReport = root.findViewById(R.id.textviewPrefReport);
        textViewUsaLegislation = root.findViewById(R.id.textViewUsaLegislation);
    }
}
