/*
 * Shows a call-blocking settings screen with five rows: hidden numbers, international numbers, add
 * number, how to block, and the blocked list. onCreate loads the stored flags and block type from
 * the features config before it binds the layout, so setupOptions can start each row in its saved
 * state. Each change is written back to the config at once and reported through StatsReceiver. The
 * add row opens a popup with four sources. Closing a prefix or manual dialog, and every onResume,
 * recounts the blocked entries for the list row's title. Contacts access goes through a runtime
 * permission request with code 1, answered in onRequestPermissionsResult.
 */
package com.calldorado.blocking;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.android.databinding.CdoActivityBlockBinding;
import com.calldorado.configs.Configs;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.data_models.ColorCustomization;
import com.calldorado.util.AppUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.ViewUtil;

import java.util.List;

import com.calldorado.log.ClogLogger;
import unnamed.LocalizedStrings;
import unnamed.PermissionUtil;

public class BlockActivity extends BaseActivity {
    private static final String TAG = "BlockActivity";
    /**
     * The activity itself, used as the Context for stats broadcasts, colors and the database
     * handler.
     */
    private Context context = this;
    /**
     * Starts as HangUp but is replaced by loadSettings in onCreate; each tap on the how-to-block
     * row changes it.
     */
    private Calldorado.BlockType blockType = Calldorado.BlockType.HangUp;
    /**
     * Copies of the stored flags. They are read only to set each switch's first checked state in
     * setupOptions.
     */
    private boolean hiddenNumbersBlocked;
    private boolean internationalNumbersBlocked;
    private Dialog prefixBlockDialog;
    private Dialog manualBlockDialog;
    private Configs configs;
    private CalldoradoApplication calldoradoApplication;
    private CdoActivityBlockBinding binding;
    private ColorCustomization colorCustomization;

    /**
     * Needs binding, configs and colorCustomization, so it must run after onCreate has set them
     * and called loadSettings.
     */
    private void setupOptions() {


        // hidden numbers option
        binding.hiddenNumbers.icon.setIcon(this, R.font.mask, 40);
        binding.hiddenNumbers.icon.setTextColor(colorCustomization.getAccentColor(context));
        binding.hiddenNumbers.icon.setPadding(0, CustomizationUtil.convertDpToPixel(11, this), 0, 0);
        binding.hiddenNumbers.textTitle.setText(LocalizedStrings.getInstance(this).blockHiddenNumbersTitle);
        binding.hiddenNumbers.textSummary.setText(LocalizedStrings.getInstance(this).blockHiddenNumbersSummary);
        binding.hiddenNumbers.switchComponent.setVisibility(View.VISIBLE);
        // The saved state is set before the listener is attached, so restoring it neither writes
        // the config again nor sends a stats event.
        binding.hiddenNumbers.switchComponent.setChecked(hiddenNumbersBlocked);
        binding.hiddenNumbers.switchComponent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            internationalNumbersBlocked = isChecked;
            configs.getFeaturesConfig().setWillBlockHidden(isChecked);
            StatsReceiver.broadcastStats(
                    context,
                    isChecked ? "call_blocking_hiddennumbers_activated" : "call_blocking_hiddennumbers_deactivated"
                    ,
                    null);
        });
        // A tap anywhere on the row toggles the switch, which fires the checked listener, so row
        // and switch share one save path.
        binding.hiddenNumbers.root.setOnClickListener(v -> binding.hiddenNumbers.switchComponent.toggle());
        ViewUtil.setRipple(this, binding.hiddenNumbers.root, false, colorCustomization.getAccentColor(context));

        // international numbers option
        binding.internationalNumbers.icon.setIcon(this, R.font.globe, 24);
        binding.internationalNumbers.icon.setTextColor(colorCustomization.getAccentColor(context));
        binding.internationalNumbers.textTitle.setText(LocalizedStrings.getInstance(this).blockInternationalNumbersTitle);
        binding.internationalNumbers.textSummary.setText(LocalizedStrings.getInstance(this).blockInternationalNumbersSummary);
        binding.internationalNumbers.switchComponent.setVisibility(View.VISIBLE);
        binding.internationalNumbers.switchComponent.setChecked(internationalNumbersBlocked);
        binding.internationalNumbers.switchComponent.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            internationalNumbersBlocked = isChecked;
            configs.getFeaturesConfig().setWillBlockInternationals(isChecked);
            StatsReceiver.broadcastStats(
                    context,
                    isChecked ? "call_blocking_internationalnumbers_activated" : "call_blocking_internationalnumbers_deactivated"
                    ,
                    null);
        });
        binding.internationalNumbers.root.setOnClickListener(v -> binding.internationalNumbers.switchComponent.toggle());
        ViewUtil.setRipple(this, binding.internationalNumbers.root, false, colorCustomization.getAccentColor(context));

        // add new numbers option
        binding.manualNumbers.icon.setIcon(this, R.font.plus2, 24);
        binding.manualNumbers.icon.setTextColor(colorCustomization.getAccentColor(context));
        binding.manualNumbers.textTitle.setText(LocalizedStrings.getInstance(this).blockManualNumbersTitle);
        // This row has no summary and no switch; it only opens the add menu.
        binding.manualNumbers.textSummary.setVisibility(View.GONE);
        binding.manualNumbers.switchComponent.setVisibility(View.GONE);
        binding.manualNumbers.root.setOnClickListener(v -> showAddMenu());
        ViewUtil.setRipple(this, binding.manualNumbers.root, false, colorCustomization.getAccentColor(context));

        // hang up with or without mute option
        binding.howToBlock.icon.setIcon(this, R.font.block2, 24);
        binding.howToBlock.icon.setTextColor(colorCustomization.getAccentColor(context));
        binding.howToBlock.textTitle.setText(LocalizedStrings.getInstance(this).howToBlockTitle);
        binding.howToBlock.textSummary.setVisibility(View.GONE);
        binding.howToBlock.switchComponent.setVisibility(View.GONE);
        // tvState shows the current block type in place of a switch.
        binding.howToBlock.tvState.setVisibility(View.VISIBLE);
        binding.howToBlock.tvState.setText(blockTypeLabel(blockType));
        binding.howToBlock.root.setOnClickListener(v -> {
            // Flips between the two types: HangUp becomes Mute and Mute becomes HangUp.
            Calldorado.BlockType newType = blockType == Calldorado.BlockType.HangUp ?
                    Calldorado.BlockType.Mute : Calldorado.BlockType.HangUp;
            blockType = newType;
            binding.howToBlock.tvState.setText(blockTypeLabel(newType));
            StatsReceiver.broadcastStats(
                    context,
                    blockType == Calldorado.BlockType.HangUp ? "call_blocking_blocktype_hangup_selected" : "call_blocking_blocktype_mute_selected"
                    ,
                    null);
            // Runs after the field has been updated, because saveBlockType reads blockType rather
            // than taking a parameter.
            saveBlockType();
        });
        ViewUtil.setRipple(this, binding.howToBlock.root, false, colorCustomization.getAccentColor(context));


        // blocked numbers list option
        binding.myBlocked.icon.setIcon(this, R.font.blocker2, 24);
        binding.myBlocked.icon.setTextColor(colorCustomization.getAccentColor(context));
        binding.myBlocked.textTitle.setText(LocalizedStrings.getInstance(this).myBlockedNumbersTitle);
        binding.myBlocked.textSummary.setVisibility(View.GONE);
        binding.myBlocked.switchComponent.setVisibility(View.GONE);
        binding.myBlocked.root.setOnClickListener(v -> {
            StatsReceiver.broadcastStats(context, "call_blocking_mylist_shown", null);
            startActivity(new Intent(this, BlockedNumberActivity.class));
        });
        ViewUtil.setRipple(this, binding.myBlocked.root, false, colorCustomization.getAccentColor(context));

    }

    /**
     * Maps the stored string to the enum; null or any value other than "HangUp" or "Mute" falls
     * back to HangUp.
     */
    private void loadSettings() {
        String savedBlockType = configs.getFeaturesConfig().getHowToBlock();
        if ("HangUp".equals(savedBlockType)) {
            blockType = Calldorado.BlockType.HangUp;
        } else if ("Mute".equals(savedBlockType)) {
            blockType = Calldorado.BlockType.Mute;
        } else {
            blockType = Calldorado.BlockType.HangUp;
        }
        hiddenNumbersBlocked = configs.getFeaturesConfig().isWillBlockHidden();
        internationalNumbersBlocked = configs.getFeaturesConfig().isWillBlockInternationals();
    }

    /**
     * Writes the same strings that loadSettings reads, so the two must stay in step.
     */
    private void saveBlockType() {
        if (blockType == Calldorado.BlockType.HangUp) {
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        } else if (blockType == Calldorado.BlockType.Mute) {
            configs.getFeaturesConfig().setHowToBlock("Mute");
        } else {
            configs.getFeaturesConfig().setHowToBlock("HangUp");
        }
    }

    /**
     * The returned labels are fixed English text, not taken from LocalizedStrings.
     */
    private String blockTypeLabel(Calldorado.BlockType type) {
        switch (type) {
            case HangUp:
                return "Hang up";
            case Mute:
                return "Mute call";
            default:
                return "";
        }
    }

    /**
     * If READ_CONTACTS is already granted, the picker opens at once. Otherwise the request uses
     * code 1 and onRequestPermissionsResult takes over. When a rationale is due, the request is
     * made from the dialog's dismiss listener, so it runs however the dialog is closed, not only
     * on OK.
     */
    private void requestContactsPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(BlockActivity.this);
                dialog.setTitle("Read Contacts permission");
                dialog.setPositiveButton(android.R.string.ok, null);
                dialog.setMessage("Please enable access to contacts.");
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        ActivityCompat.requestPermissions(BlockActivity.this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
                    }
                });
                dialog.show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
            }
        } else {
            openContactPicker();
        }
    }

    /**
     * Contacts access is not checked here; both callers reach it only after READ_CONTACTS is
     * granted.
     */
    private void openContactPicker() {
        StatsReceiver.broadcastStats(context, "call_blocking_addmanual_contacts", null);
        ClogLogger.logDebug(TAG, "User selected to add number from contacts");
        startActivity(new Intent(this, BlockFromContactsActivity.class));
    }

    /**
     * The popup is anchored to the add row's title. Items are dispatched by their order value, 0
     * to 3: contacts, call log, prefix, manual. The order values in cdo_block_menu must match
     * this. An item with any other order does nothing but is still reported as handled.
     */
    private void showAddMenu() {

        PopupMenu popup = new PopupMenu(BlockActivity.this, binding.manualNumbers.textTitle);
        popup.getMenuInflater().inflate(R.menu.cdo_block_menu, popup.getMenu());

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getOrder()) {
                case 0:
                    requestContactsPermission();
                    break;
                case 1:
                    StatsReceiver.broadcastStats(context, "call_blocking_addmanual_calllog", null);
                    // Nothing is requested here; without call log access the user only gets a
                    // toast.
                    if (PermissionUtil.isPermissionGranted(this, Manifest.permission.READ_CALL_LOG)) {
                        startActivity(new Intent(BlockActivity.this, BlockFromCallLogActivity.class));
                    }else {
                        Toast.makeText(BlockActivity.this,"Requires READ_CALL_LOG permission",Toast.LENGTH_LONG).show();

                    }
                    ClogLogger.logDebug(TAG, "User selected to add number from call log");
                    break;
                case 2:
                    StatsReceiver.broadcastStats(context, "call_blocking_addmanual_prefix", null);
                    ClogLogger.logDebug(TAG, "User selected to block prefix");

                    // The dismiss listener refreshes the count in the list row's title, so numbers
                    // added in the dialog show up once it closes.
                    prefixBlockDialog = new BlockNumberDialog(this);

                    prefixBlockDialog.setOnDismissListener(dialog -> updateBlockedTitle());

                    if (prefixBlockDialog != null && !isFinishing()) {
                        // A tap outside the dialog does not close it.
                        prefixBlockDialog.setCanceledOnTouchOutside(false);
                        prefixBlockDialog.show();
                    }
                    break;
                case 3:
                    StatsReceiver.broadcastStats(context, "call_blocking_addmanual_manual", null);
                    ClogLogger.logDebug(TAG, "User selected to manually enter number");
                    manualBlockDialog = new ManualNumberDialog(this);

                    manualBlockDialog.setOnDismissListener(dialog -> updateBlockedTitle());

                    // A dialog is shown only while the activity is not finishing.
                    if (manualBlockDialog != null && !isFinishing()) {
                        manualBlockDialog.setCanceledOnTouchOutside(false);
                        manualBlockDialog.show();
                    }
                    break;
            }
            return true;
        });
        popup.show();

    }

    /**
     * Reads every row from the block table on each call, just to count them. For example, with
     * three entries the result is the localized title followed by "(3)".
     */
    private String buildBlockedTitle() {
        BlockDbHandler blockDbHandler = BlockDbHandler.getInstance(context);
        List dbList = blockDbHandler.getBlockedNumbers();
        return (LocalizedStrings.getInstance(context).myBlockedNumbersTitle) + "(" + dbList.size() + ")";
    }

    private void updateBlockedTitle() {
        String updated = buildBlockedTitle();
        SpannableString string = new SpannableString(updated);
        // Shrinks the last three characters to 80% size. With a one-digit count such as "(3)",
        // that covers the whole bracketed count.
        string.setSpan(new RelativeSizeSpan(0.8f), updated.length() - 3, updated.length(), 0);
        binding.myBlocked.textTitle.setText(string);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ClogLogger.logDebug(TAG, "onCreate()");

        // Configs and colors must be fetched before loadSettings and setupOptions, which both read
        // them.
        calldoradoApplication = CalldoradoApplication.getInstance(this);
        configs = calldoradoApplication.getConfigs();
        colorCustomization = calldoradoApplication.getColorCustomization();
        loadSettings();

        binding = DataBindingUtil.setContentView(this
                , R.layout.cdo_activity_block);
        // The toolbar's navigation control and the back icon both just finish the activity.
        binding.toolbar.toolbar.setNavigationOnClickListener(view -> finish());
        binding.toolbar.toolbar.setBackgroundColor(calldoradoApplication.getColorCustomization().getAccentColorForContext(context));
        setSupportActionBar(binding.toolbar.toolbar);
        binding.toolbar.icBack.setColorFilter(calldoradoApplication.getColorCustomization().getTabIconButtonTextColor());
        binding.toolbar.icBack.setOnClickListener(v -> finish());

        ViewUtil.setRipple(this, binding.toolbar.icBack, true, getResources().getColor(R.color.greish));

        binding.toolbar.icLogo.setImageDrawable(AppUtils.getAppIconStyled(this));
        binding.toolbar.tvHeader.setText(LocalizedStrings.getInstance(this).callBlockingHeader);
        binding.toolbar.tvHeader.setTextColor(calldoradoApplication.getColorCustomization().getTabIconButtonTextColor());

        // Runs after the layout is bound, since every row it sets up belongs to the binding.
        setupOptions();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only code 1, the contacts request from requestContactsPermission, is handled; other
        // codes are ignored.
        switch (requestCode) {
            case 1: {
                // An empty result, as from a cancelled request, counts as a denial and shows the
                // toast.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openContactPicker();
                } else {
                    Toast.makeText(this, "You have disabled contacts permission", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public void closeScreen() {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when the user returns from the blocked-list, contacts or call-log screens,
        // where entries may have changed. It replaces the plain title that setupOptions set.
        updateBlockedTitle();
    }
}
