/*
 * Shows the open-source licenses screen. onCreate inflates the layout through data binding and
 * styles the toolbar with the theme color, the app icon and a translated title. It then fills the
 * list from the static LicenseModel.licenseList, and tapping a row opens a dialog with that
 * license's text.
 */
package com.calldorado.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityLicensesBinding;
import com.calldorado.translations.Translations;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.settings.adapters.LicenseAdapter;
import com.calldorado.ui.settings.data_models.LicenseModel;
import com.calldorado.util.AppUtils;
import com.calldorado.util.ViewUtil;

public class LicensesActivity extends BaseActivity {
    private CdoActivityLicensesBinding binding;
    private CalldoradoApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_licenses);
        application = CalldoradoApplication.getInstance(this);

        // The toolbar navigation icon and the separate icBack view both just finish the activity.
        binding.toolbar.toolbar.setNavigationOnClickListener(view -> finish());
        binding.toolbar.toolbar.setBackgroundColor(application.getThemeColors().getToolbarColor(this));
        setSupportActionBar(binding.toolbar.toolbar);

        binding.toolbar.icBack.setOnClickListener(v -> finish());
        ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));
        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(LicensesActivity.this));
        binding.toolbar.tvHeader.setText(Translations.getInstance(this).licensesTitle);

        // The tapped position indexes LicenseModel.licenseList, the same list handed to the
        // adapter below, so each row stays matched to its license text.
        LicenseAdapter.OnItemClickListener onItemClickListener = (view, position) -> new AlertDialog.Builder(LicensesActivity.this, R.style.SettingsNoteDialogTheme)
                .setMessage(LicenseModel.licenseList.get(position).getLicenseText())
                .show();

        LicenseAdapter licenseAdapter = new LicenseAdapter(LicensesActivity.this, LicenseModel.licenseList, onItemClickListener);
        binding.licensesList.setAdapter(licenseAdapter);
    }
}
