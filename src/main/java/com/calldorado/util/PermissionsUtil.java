/*
 * Static helpers for the consent and permission flow, with all lasting state kept in the shared
 * Configs from CalldoradoApplication. They record opt-in and accepted conditions, rewrite the four
 * feature settings and bump a counter after each rewrite, and clear or schedule re-opt-in
 * notifications to match. acceptCalldorado can pass into enableSettings, which may start a config
 * request, while updateSettings derives the settings from the phone-state permission and ends with
 * a local broadcast. Other helpers build the overlay permission dialog, parse semicolon-separated
 * config strings for triggers, days and hours, and check manifest and overlay permissions.
 */
package com.calldorado.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.ThirdPartyLibraries;
import com.calldorado.configs.Configs;
import com.calldorado.permissions.PermissionObject;
import com.calldorado.ui.settings.SettingsActivity;
import com.calldorado.ui.settings.data_models.Setting;
import com.calldorado.ui.settings.data_models.SettingFlag;

import java.util.ArrayList;

import unnamed.PermissionUtil;
import unnamed.LocalizedStrings;

/**
 * Has no instance state; every member is static, and TAG is only used as a log tag.
 */
public class PermissionsUtil {

    private static final String TAG = "PermissionsUtil";

    public static void sendPermissionDialogStats(Context context)
    {
        // The stored never-ask-again permission picks which go-to-app-settings event is sent; the
        // three checks run independently, so a value matching none of the phone, contacts or
        // coarse location permissions sends no event.
        String currentPermission = CalldoradoApplication.getInstance(context).getConfigs().getPermissionsConfig().getNeverAskAgainTemp();

        if(currentPermission.equals(Manifest.permission.READ_PHONE_STATE))
        {
            CalldoradoStats.dispatchCDOEvent(context, "permission_phone_click_go_to_app_settings");
        }

        if(currentPermission.equals(Manifest.permission.READ_CONTACTS))
        {
            CalldoradoStats.dispatchCDOEvent(context, "permission_contacts_click_go_to_app_settings");
        }

        if(currentPermission.equals(Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            CalldoradoStats.dispatchCDOEvent(context, "permission_location_click_go_to_app_settings");
        }
    }


    /**
     * Builds the overlay permission dialog in code with no XML layout: a rounded panel with a
     * title, a scrolling message with an optional third-party checkbox, and a No/Yes button row
     * wired to dialogListener. The dialog is returned unshown, and its width is set from the
     * physical screen size.
     */
    public static Dialog getOverlayDialog(final Activity context, final CustomizationUtil.MaterialDialogListener dialogListener)
    {
        // Declared final so the click listeners below can hand this same instance to
        // dialogListener, which is responsible for dismissing it.
        final Dialog dialog = new Dialog(context);
        LinearLayout shortTextLayout = new LinearLayout(context);
        LinearLayout.LayoutParams shortTextIssueLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        shortTextLayout.setOrientation(LinearLayout.VERTICAL);
        shortTextLayout.setLayoutParams(shortTextIssueLayoutParams);
        shortTextLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        // 32dp on the left, top and right but only 16dp at the bottom, because the button row adds
        // its own 8dp top margin and 5dp button padding.
        shortTextLayout.setPadding(CustomizationUtil.dpToPx(context, 32), CustomizationUtil.dpToPx(context, 32), CustomizationUtil.dpToPx(context, 32), CustomizationUtil.dpToPx(context, 16));
        TextView shortTextTitle = new TextView(context);
        shortTextTitle.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getDialogHeaderText());
        shortTextTitle.setTypeface(null, Typeface.BOLD);
        shortTextTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        shortTextTitle.setText(LocalizedStrings.getInstance(context).overlayDialogTitle);
        shortTextLayout.addView(shortTextTitle);
        LinearLayout.LayoutParams scrollLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ScrollView scroller = new ScrollView(context);
        LinearLayout.LayoutParams scrollerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scroller.setFillViewport(true);
        scroller.setLayoutParams(scrollerParams);
        scroller.setPadding(CustomizationUtil.dpToPx(context, 0), CustomizationUtil.dpToPx(context, 16), CustomizationUtil.dpToPx(context, 0), 0);
        LinearLayout scrollViewWrapper = new LinearLayout(context);
        scrollViewWrapper.setOrientation(LinearLayout.VERTICAL);
        TextView shortTextText = new TextView(context);
        shortTextText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        shortTextText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        shortTextText.setText(LocalizedStrings.getInstance(context).overlayDialogMessage);
        LinearLayout.LayoutParams shortTextTextParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shortTextTextParams.bottomMargin = CustomizationUtil.dpToPx(context, 10);
        shortTextText.setLayoutParams(shortTextTextParams);
        CheckBox thirdPartyCheckBox = new CheckBox(context);
        thirdPartyCheckBox.setText(LocalizedStrings.getInstance(context).thirdPartyCheckboxText);
        thirdPartyCheckBox.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getTextColor());
        // The first state matches any unchecked box and the second any checked box; both get the
        // accent color, so the box tint stays the same either way.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] colors = new int[]{
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context),
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context),
        };

        thirdPartyCheckBox.setButtonTintList(new ColorStateList(states, colors));

        thirdPartyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Checking passes 1 and unchecking passes 2 to setAllLibraryStates, which applies
                // the value to every library at once rather than to a single one.
                ThirdPartyLibraries.setAllLibraryStates(context, b ? 1 : 2);
            }
        });
        scrollViewWrapper.addView(shortTextText);

        // The checkbox is only shown while at least one library is unaccepted; otherwise it is
        // built and wired but never attached to the layout.
        if (ThirdPartyLibraries.hasUnacceptedLibrary(context)) {
            scrollViewWrapper.addView(thirdPartyCheckBox);
        }

        scroller.addView(scrollViewWrapper);
        shortTextLayout.addView(scroller, scrollLayoutParams);
        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // The negative right margin pulls the button row 10dp into the panel's right padding, so
        // the right button's own 10dp padding lines its text up with the body text.
        buttonLayoutParams.setMargins(0, CustomizationUtil.dpToPx(context, 8), -CustomizationUtil.dpToPx(context, 10), 0);

        //Create a layout to add space after and before so buttonHolder will be centered
        LinearLayout leftFillerLayout = new LinearLayout(context);
        leftFillerLayout.setOrientation(LinearLayout.HORIZONTAL);
        // With weight 10 here and weight 0 on the button holder, the filler takes all leftover
        // width and the buttons sit at the right end of the row.
        LinearLayout.LayoutParams leftFillerLayoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 10);

        //Create layout to hold the actual buttons
        LinearLayout buttonHolderLayout = new LinearLayout(context);
        buttonHolderLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonHolderLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        //Create layout for left button
        LinearLayout leftButtonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams leftButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        leftButtonLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        leftButtonLayout.setClickable(true);
        leftButtonLayout.setPadding(CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5), CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5));
        leftButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The left button reports a decline by passing the dialog to onButtonNo; nothing
                // is changed here.
                dialogListener.onButtonNo(dialog);
            }
        });
        LinearLayout.LayoutParams leftButtonPaddingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        leftButtonPaddingParams.gravity= Gravity.CENTER;
        TextView leftButtonText = new TextView(context);
        leftButtonText.setText(LocalizedStrings.getInstance(context).declineButtonText.toUpperCase());
        leftButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        leftButtonText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        leftButtonText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        leftButtonLayout.addView(leftButtonText, leftButtonPaddingParams);

        //Create layout for right button
        LinearLayout rightButtonLayout = new LinearLayout(context);
        LinearLayout.LayoutParams rightButtonLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        rightButtonLayout.setBackgroundColor(CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor());
        rightButtonLayout.setClickable(true);
        rightButtonLayout.setPadding(CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5), CustomizationUtil.dpToPx(context, 10), CustomizationUtil.dpToPx(context, 5));
        rightButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right button passes the dialog to onButtonYes; its label comes from the
                // platform ok string, not from LocalizedStrings.
                dialogListener.onButtonYes(dialog);
            }
        });
        LinearLayout.LayoutParams rightButtonPaddingParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rightButtonPaddingParams.gravity= Gravity.CENTER;
        TextView rightButtonText = new TextView(context);
        rightButtonText.setText(android.R.string.ok);
        rightButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        rightButtonText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
        rightButtonText.setTextColor(CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context));
        rightButtonLayout.addView(rightButtonText, rightButtonPaddingParams);

        buttonHolderLayout.addView(leftButtonLayout, leftButtonLayoutParams);
        buttonHolderLayout.addView(rightButtonLayout, rightButtonLayoutParams);
        buttonLayout.addView(leftFillerLayout, leftFillerLayoutParams);
        buttonLayout.addView(buttonHolderLayout, buttonHolderLayoutParams);

        shortTextLayout.addView(buttonLayout, buttonLayoutParams);
        // Both gradient stops use the same background color, so this is a solid fill whose only
        // purpose is to allow rounded corners.
        GradientDrawable shortTextGradient = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{
                CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor(),
                CalldoradoApplication.getInstance(context).getColorCustomization().getBackgroundColor()
        });
        shortTextGradient.mutate();
        float px = CustomizationUtil.dpToPx(context, 5);
        // Eight radii give an x and y radius for each of the four corners, all 5dp.
        shortTextGradient.setCornerRadii(new float[]{px, px, px, px, px, px, px, px});
        // Replaces the plain background color set on this layout earlier; the color stays the same
        // and only the corners become rounded.
        shortTextLayout.setBackgroundDrawable(shortTextGradient);
        // Android requires window features to be requested before setContentView, so this order
        // must not be swapped.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(shortTextLayout);
        // Outside taps do not close the dialog, so it ends only through the buttons or whatever
        // the caller does.
        dialog.setCanceledOnTouchOutside(false);

        thirdPartyCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ThirdPartyLibraries.setAllLibraryStates(context, b ? 1 : 2);
            }
        });


        DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Physical size in inches is pixels over dpi; for example 1080x2340 pixels at 400 dpi
        // gives 2.7 by 5.85 inches, a diagonal of about 6.44.
        float yInches = metrics.heightPixels / metrics.ydpi;
        float xInches = metrics.widthPixels / metrics.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        try {
            ALog.INSTANCE.d(Util.TAG, "optinDialog: xInches = " + xInches + ",        yInches = "
                    + yInches);

            // In that example 6.44 is below 6.5, so the dialog gets 90 percent of the 1080 pixel
            // width, 972 pixels; a 6.5 inch or larger screen gets 60 percent. Any exception while
            // sizing is printed, and the dialog is returned at its default size.
            if (diagonalInches >= 6.5) {
                // 6.5inch device or bigger
                dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);
            } else {
                // smaller device
                dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        return dialog;
    }

    /**
     * Records the user's opt-in answer (input) and updates what depends on it. enableSettings
     * controls whether the four feature settings are also rewritten with the EULA flag and a
     * config request is sent.
     */
    public static void acceptCalldorado(Context context, boolean input, boolean enableSettings)
    {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        configs.getClientConfig().setOptInAccepted(input);
        // This runs before the EEA terms flag is updated below, so in EEA mode the accepted check
        // inside enableSettings still sees the previous EEA terms value.
        if (enableSettings)
            PermissionsUtil.enableSettings(context, input, true, "acceptCalldorado", new SettingFlag(SettingFlag.EULA));

        // Only in EEA mode does the answer also set the EEA terms flag, and declining there clears
        // the stored accepted conditions to an empty string.
        if(CalldoradoApplication.getInstance(context).isEeaMode())
        {
            configs.getClientConfig().setEeaTermsAccepted(input);
            if(!input)
            {
                configs.getPermissionsConfig().setAcceptedConditions("");
            }
        }

        // Accepting removes shown notifications and cancels scheduled ones for both re-opt-in and
        // update-opt-in, then clears any pending opt-in state.
        if(input)
        {
            NotificationUtil.removeAllExistingReoptinNotifications(context);
            NotificationUtil.cancelAllScheduledReoptinNotifications(context);
            NotificationUtil.removeAllExistingUpdateOptinNotifications(context);
            NotificationUtil.cancelAllScheduledUpdateOptinNotifications(context);
            configs.getClientConfig().setPendingOptinState("");
        }

    }

    /**
     * Stores the given conditions string and marks conditions as accepted without checking what
     * the string contains, so an empty input still sets the flag to true.
     */
    public static void acceptConditions(Context context, String input)
    {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        configs.getPermissionsConfig().setAcceptedConditions(input);
        configs.getPermissionsConfig().setConditionsAccepted(true);
    }

    /**
     * True when every comma-separated condition in required (e.g. "eula,privacy") is among the
     * accepted ones; an empty requirement is met.
     */
    public static boolean conditionsAccepted(String accepted, String required)
    {
        for (String condition : required.split(","))
        {
            // Matching is by substring, so accepted "eula_v2" satisfies a required "eula"; blank
            // entries such as those in "eula,,privacy" are skipped, and a null accepted fails any
            // non-blank requirement.
            if (!condition.trim().isEmpty() && (accepted == null || !accepted.contains(condition.trim())))
            {
                return false;
            }
        }
        return true;
    }

    public static boolean isCalldoradoAccepted(Context context)
    {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (CalldoradoApplication.getInstance(context).isEeaMode())
        {
            ALog.INSTANCE.d(TAG, "getCfgIsOptInAccepted "+configs.getClientConfig().isOptInAccepted());
            ALog.INSTANCE.d(TAG, "isEEATermsAccepted "+configs.getClientConfig().isEeaTermsAccepted());

            // In EEA mode both opt-in and EEA terms must be true; outside it only the opt-in flag
            // counts.
            if(configs.getClientConfig().isOptInAccepted() && configs.getClientConfig().isEeaTermsAccepted())
            {
                return true;
            } else{
                return false;
            }
        } else {
            return configs.getClientConfig().isOptInAccepted();
        }
    }

    /**
     * Sets all four feature settings to the same enableSettings value, stored with the given flag,
     * and adjusts re-opt-in notifications to match. from is only used for the log line and as the
     * source passed to the config request.
     */
    public static void enableSettings(Context context, boolean enableSettings, boolean syncconfig, String from, SettingFlag flag)
    {
        ALog.INSTANCE.d(Util.TAG, "enableSettings from = " + from);
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        Setting newSettings = new Setting(enableSettings, enableSettings, enableSettings, enableSettings);
        configs.getHostAppConfig().setSettings(newSettings, flag);
        // The counter goes up by one on every call, even when the new settings equal the old ones.
        configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

        // Disabling schedules re-opt-in notifications; enabling clears them only when
        // isCalldoradoAccepted is also true, so enabling without consent leaves any scheduled ones
        // in place.
        if(!enableSettings)
        {
            NotificationUtil.scheduleReoptinNotifications(context);
        } else {
            if(PermissionsUtil.isCalldoradoAccepted(context)) {
                NotificationUtil.removeAllExistingReoptinNotifications(context);
                NotificationUtil.cancelAllScheduledReoptinNotifications(context);
            }
        }

        // syncconfig false only stores locally; true also calls UpgradeUtil.configRequest with
        // from as its source.
        if(syncconfig)
        {
            UpgradeUtil.configRequest(context, from);
        }
    }


    /**
     * Rebuilds the four settings from the phone-state permission rather than from a caller value,
     * stores them with flag, bumps the counter and notifies listeners.
     */
    public static void updateSettings(Context context, SettingFlag flag)
    {
        ALog.INSTANCE.d(Util.TAG, "updateSettings from = " + flag.toString());
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        boolean callerId = true, missed = true, post = true, whoCalledMe = true;

        // READ_PHONE_STATE alone decides all four settings: granted turns every one on, and denied
        // turns every one off.
        if(!PermissionUtil.isPermissionGranted(context, Manifest.permission.READ_PHONE_STATE))
        {
            callerId = false;
            missed = false;
            post = false;
            whoCalledMe = false;
        }

        Setting setting = new Setting(callerId, missed, post, whoCalledMe);
        configs.getHostAppConfig().setSettings(setting, flag);
        configs.getCommunicationConfig().setCstid(configs.getCommunicationConfig().getCstid() + 1);

        // Re-opt-in notifications are cleared only when consent is given and the new setting is
        // not reported as all disabled; otherwise they are left as they were.
        if(isCalldoradoAccepted(context) && !setting.isAllDisabled())
        {
            NotificationUtil.removeAllExistingReoptinNotifications(context);
            NotificationUtil.cancelAllScheduledReoptinNotifications(context);
        }

        // The broadcast is sent on every call, whether or not anything changed.
        broadcastUpdateSettings(context);
    }



    /**
     * Sends UPDATE_SETTINGS_ACTION through LocalBroadcastManager, so only receivers registered
     * inside this app process for that action get it.
     */
    public static void broadcastUpdateSettings(Context context) {
        ComponentName receiver = new ComponentName(context, SettingsActivity.class);
        Intent broadcastIntent = new Intent("UPDATE_SETTINGS_ACTION");
        broadcastIntent.setComponent(receiver);
        broadcastIntent.setPackage(context.getPackageName());
        LocalBroadcastManager.getInstance(context).sendBroadcast(broadcastIntent);

    }

    /**
     * Checks whether the app's own manifest requests the permission, not whether it has been
     * granted; the name must match exactly.
     */
    public static boolean isPermissionOnManifest(Context context, String permission)
    {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = null;
            // A null PackageInfo leaves requestedPermissions null, which then takes the same false
            // return as a manifest with no permissions.
            if (info != null) {
                requestedPermissions = info.requestedPermissions;
            }
            // No permissions requested in the manifest
            if (requestedPermissions == null) {
                return false;
            }
            for (String s : requestedPermissions) {
                if (s.equals(permission)) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

/**
 * Returns true when any semicolon-separated segment contains both "triggers" and the trigger text.
 * For example "triggers=call,sms;days=1" with trigger "sms" is true. The match is by substring,
 * and any exception, such as a null rawCfg, is printed and gives false.
 */
public static boolean isTriggerActivated(String rawCfg, String trigger)
    {
        try {
            String[] array = rawCfg.split(";");
            for(String str : array) {
                if (str.contains("triggers")) {
                    if (str.contains(trigger)) {
                        return true;
                    }
                }
            }
        }
        catch(Exception e )
        {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Reads day numbers from the first segment whose text contains "days", such as "days=-1,3",
     * which gives [1, 3] after Math.abs. With no such segment the list is empty.
     */
    public static ArrayList<Integer> getShowDays(String rawCfg)
    {
        ArrayList<Integer> ret = new ArrayList<>();


        try {
            String[] array = rawCfg.split(";");
            for(String str : array) {
                if (str.contains("days")) {
                    // Takes the text between the first and second equals sign, so a segment
                    // without an equals sign throws and ends in the catch.
                    String[] dayValues = str.split("=")[1].split(",");
                    for(String dayInt : dayValues) {
                        ret.add(Math.abs(Integer.parseInt(dayInt)));
                    }
                    return ret;
                }
            }
        }
        catch(Exception e )
        {
            // On a parse failure the list is returned with the values added before the bad one, so
            // "days=1,x" gives [1].
            e.printStackTrace();
            return ret;
        }

        return ret;
    }

    /**
     * Works the same way as getShowDays, but for the first segment containing "hours". For example
     * "hours=9,-18" gives [9, 18], and a bad value returns the values parsed before it.
     */
    public static ArrayList<Integer> getShowHours(String rawCfg)
    {
        ArrayList<Integer> ret = new ArrayList<>();

        try {
            String[] array = rawCfg.split(";");
            for(String str : array) {
                if (str.contains("hours")) {
                    String[] hourValues = str.split("=")[1].split(",");
                    for(String hourInt : hourValues) {
                        ret.add(Math.abs(Integer.parseInt(hourInt)));
                    }
                    return ret;
                }
            }
        }
        catch(Exception e )
        {
            e.printStackTrace();
            return ret;
        }

        return ret;
    }

    /**
     * True only when overlay drawing is not yet allowed and SYSTEM_ALERT_WINDOW is declared in the
     * manifest, so there is never a request for a permission the manifest cannot grant.
     */
    public static boolean shouldRequestOverlay(Context context) {
        return (!PermissionUtil.canDrawOverlays(context) && isPermissionOnManifest(context,
                Manifest.permission.SYSTEM_ALERT_WINDOW));
    }

    /**
     * Linear search of a view state array; a null array counts as not having the state.
     */
    public static boolean hasState(int[] states, int state) {
        if (states == null) {
            return false;
        }
        for (int s : states) {
            if (s == state) return true;
        }
        return false;
    }

    /**
     * From Android 12 (API level S) on, this returns false without overlay permission; on older
     * versions it always returns true.
     */
    public static boolean canStartForegroundService(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionObject.hasOverlayPermission(context)) {
            return false;
        }
        return true;
    }
}
