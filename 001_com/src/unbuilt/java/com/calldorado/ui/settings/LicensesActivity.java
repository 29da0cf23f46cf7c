/*
 * Shows the licenses screen. It inflates the layout through data binding and styles the toolbar
 * with the app's color, icon and localized title. It lists LicenseEntry.LICENSES in an adapter
 * whose item clicks open a dialog with that entry's full license text.
 */
package com.calldorado.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityLicensesBinding;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.ViewUtil;

import unnamed.LItemAdapter;
import unnamed.LicenseEntry;
import unnamed.LocalizedStrings;

public class LicensesActivity extends BaseActivity {

    private CdoActivityLicensesBinding binding;
    private CalldoradoApplication calldoradoApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The binding must exist before any of the binding.toolbar accesses below.
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_licenses);
        calldoradoApplication = CalldoradoApplication.getInstance(this);

        // The navigation icon and the custom back icon both finish the activity.
        binding.toolbar.toolbar.setNavigationOnClickListener(v -> finish());

        binding.toolbar.toolbar.setBackgroundColor(calldoradoApplication.getColorCustomization().getToolbarColor(this));
        // The toolbar color is set before the toolbar is installed as the action bar.
        setSupportActionBar(binding.toolbar.toolbar);

        binding.toolbar.icBack.setOnClickListener(view -> finish());
        ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));

        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));

        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).licensesTitle);


        // pos indexes the same LICENSES list given to the adapter below, so the two must stay one
        // list; clicking the item at pos 2 shows the text of LICENSES.get(2).
        LItemAdapter.OnItemClickListener licenseItemClicked = (v, pos) ->
                new AlertDialog.Builder(this, R.style.SettingsNoteDialogTheme)
                        .setMessage(LicenseEntry.LICENSES.get(pos).getLicenseText())
                        .show();

        LItemAdapter adapter = new LItemAdapter(
                this,
                LicenseEntry.LICENSES,
                licenseItemClicked
        );

        binding.licensesList.setAdapter(adapter);
    }
}
