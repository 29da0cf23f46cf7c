/*
 * A screen that lists the license entries and opens an alert dialog with an entry's message when
 * its row is tapped. onCreate binds the layout, sets up the window insets and styles the toolbar
 * with the customized color, app icon and localized header. It then attaches an adapter built from
 * LicenseEntry.entries.
 */
package com.calldorado.ui.settings;

import android.app.AlertDialog;
import android.os.Bundle;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.databinding.DataBindingUtil;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityLicensesBinding;
import com.calldorado.ui.BaseActivity;
import com.calldorado.util.AppUtils;
import com.calldorado.util.ViewUtil;

import unnamed.LicenseEntry;
import unnamed.LicensesAdapter;
import unnamed.LocalizedStrings;

public class LicensesActivity extends BaseActivity {

    private CalldoradoApplication app;
    private CdoActivityLicensesBinding binding;

    private void setupWindowInsets() {
        //Switch status bar icons color to dark
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());

        // Light status bars give dark status bar icons, which suit a light background.
        windowInsetsController.setAppearanceLightStatusBars(true);

        // Pads the root by the system bar insets at the top and bottom only. The insets are
        // returned without being consumed, so child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());

            v.setPadding(0, insets.top, 0, insets.bottom);

            return windowInsets;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_licenses);

        // Must follow setContentView, because the inset listener is attached to binding's root
        // view.
        setupWindowInsets();

        app = CalldoradoApplication.getInstance(this);

        // Both the toolbar's navigation icon and the separate back icon close the screen.
        binding.toolbar.toolbar.setNavigationOnClickListener(v -> finish());
        binding.toolbar.toolbar.setBackgroundColor(app.getColorCustomization().getToolbarColor());
        setSupportActionBar(binding.toolbar.toolbar);
        binding.toolbar.icBack.setOnClickListener(v -> finish());
        ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));

        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));

        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).header);

        // The selected index is looked up in LicenseEntry.entries, the same list given to the
        // adapter, so a row's position matches its entry.
        LicensesAdapter.OnLicenseClickListener listener = (view, selectedItemIndex) -> {
            LicenseEntry entry = LicenseEntry.entries.get(selectedItemIndex);

            new AlertDialog.Builder(this,
                    R.style.SettingsNoteDialogTheme).setMessage(entry.getMessage()).show();
        };

        LicensesAdapter adapter = new LicensesAdapter(this, LicenseEntry.entries, listener);
        binding.licensesList.setAdapter(adapter);
    }
}
