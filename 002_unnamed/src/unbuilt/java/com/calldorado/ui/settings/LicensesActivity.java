/*
 * Shows the app's license list on an edge-to-edge screen. onCreate inflates the data-binding
 * layout first, because both setupEdgeToEdge and the toolbar setup read binding. It then themes
 * the toolbar with the app's colors, icon and localized header. Finally it gives the static
 * LicenseItem.LICENSES list to a RecyclerView adapter; clicking an entry opens a dialog with that
 * entry's full text.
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

import unnamed.LicenseItem;
import unnamed.LicensesAdapter;
import unnamed.LocalizedStrings;

public class LicensesActivity extends BaseActivity {
    private CdoActivityLicensesBinding binding;
    private CalldoradoApplication app;

    /**
     * Requires binding to be set already, since the insets listener is attached to its root view.
     */
    private void setupEdgeToEdge() {
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(
                getWindow(),
                getWindow().getDecorView()
        );

        // Dark status bar icons
        windowInsetsController.setAppearanceLightStatusBars(true);

        // Pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(binding.getRoot(), (v, insets) -> {
            // Only the top and bottom system-bar insets become padding; left and right stay zero.
            // Returning the insets unconsumed lets child views still receive them.
            Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            // Add padding to handle system UI
            v.setPadding(0, systemBars.top, 0, systemBars.bottom);
            return insets;
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize binding before using it
        binding = DataBindingUtil.setContentView(this, R.layout.cdo_activity_licenses);

        // Setup edge-to-edge behavior
        setupEdgeToEdge();
        
        // Supplies the theme settings that color the toolbar below.
        app = CalldoradoApplication.getInstance(this);

        // Setup toolbar
        binding.toolbar.toolbar.setNavigationOnClickListener(v -> finish());
        binding.toolbar.toolbar.setBackgroundColor(app.getThemeSettings().getToolbarColor(this));
        setSupportActionBar(binding.toolbar.toolbar);

        binding.toolbar.icBack.setOnClickListener(v -> finish());
        ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));
        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).licensesHeader);

        // Setup RecyclerView
        LicensesAdapter.OnLicenseClickListener clickListener = (v, position) -> new AlertDialog.Builder(this, R.style.SettingsNoteDialogTheme)
                .setMessage(LicenseItem.LICENSES.get(position).getText())
                .show();

        LicensesAdapter adapter = new LicensesAdapter(this, LicenseItem.LICENSES, clickListener);
        binding.licensesList.setAdapter(adapter);
    }
}
