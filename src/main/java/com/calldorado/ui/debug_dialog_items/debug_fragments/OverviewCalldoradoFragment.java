/*
 * Builds a scrollable debug page showing ad waterfall state, aftercall and ad counters, opt-in and
 * granted dangerous permissions, the referral, version and device details, a per-call timeline,
 * and two manual number-search rows. setupComposeView reads the context and shared Configs once,
 * builds each row as a TextView and stacks the rows in a vertical layout inside a scroll
 * container. Five waterfall and ad rows are kept in fields and rebuilt by the update methods,
 * first when the page is built and again on each local AD_DEBUG_BROADCAST_ACTION broadcast
 * received while the fragment is resumed. The static recordWaterfallFill and recordWaterfallError
 * write the status, timing and counter values that those update methods later read.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.c1o.sdk.framework.AnalyticsSDK;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import java.text.NumberFormat;

import com.calldorado.log.ClogLogger;
import com.calldorado.ui.debug_dialog_items.DebugUtils;

public class OverviewCalldoradoFragment extends BaseDebugFragment {

    /**
     * Fetched in setupComposeView from the application instance; every row reads its ad, client,
     * aftercall, communication or debug settings through it, so it stays null until the page has
     * been built.
     */
    private Configs configs;
    private static final String LOG_TAG = "OverviewCalldoradoFragment";
    /**
     * Assigned from getContext() in setupComposeView and reused to create every view, read
     * resources and preferences, and register and unregister the receiver in onResume and onPause.
     */
    private Context context;
    /**
     * These five views are the only rows held in fields, because adDebugReceiver rewrites their
     * text in place; every other row is built once in setupComposeView and is not refreshed while
     * the page is open.
     */
    private TextView timeInWaterfallView;
    private TextView waterfallStatusView;
    private TextView waterfallRunningView;
    private TextView lastAdLoadedView;
    private TextView totalAdsLoadedView;

    /**
     * Rebuilds all five live rows from the current ad config and loading flag whenever the
     * broadcast arrives; it only works after setupComposeView has created the views, and onResume
     * is where it is registered.
     */
    private BroadcastReceiver adDebugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTimeInWaterfall();
            updateWaterfallRunning();
            updateWaterfallStatus();
            updateLastAdLoaded();
            updateTotalAdsLoaded();
            timeInWaterfallView.invalidate();
            waterfallRunningView.invalidate();
            waterfallStatusView.invalidate();
            lastAdLoadedView.invalidate();
            totalAdsLoadedView.invalidate();
        }
    };

    /**
     * Shows Yes while the application reports a native ad load in progress and No otherwise, the
     * same flag updateTimeInWaterfall uses to choose between a duration and "Still running...".
     */
    private void updateWaterfallRunning() {
        waterfallRunningView.setTextColor(Color.BLACK);
        String waterfallRunning = "\nWaterfall running: ";
        waterfallRunning += (CalldoradoApplication.getInstance(getDebugActivity()).isNativeAdLoading() ? "Yes" : "No");
        SpannableString waterfallRunningSpannable = new SpannableString(waterfallRunning);
        // The bold range 0 to 20 covers exactly "\nWaterfall running: ": one newline plus nineteen
        // characters of label, so only the Yes or No stays plain.
        waterfallRunningSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        waterfallRunningView.setText(waterfallRunningSpannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * Colours only the value part of the stored status: red when it contains "Error", green when
     * it contains "Fill", and left black otherwise.
     */
    private void updateWaterfallStatus() {
        waterfallStatusView.setTextColor(Color.BLACK);
        String waterfallLabel = "Waterfall last known status: ";
        String waterfallDetails = configs.getAdConfig().getLastKnownWaterfallStatus();
        SpannableString waterfallSpannable = new SpannableString(waterfallLabel + waterfallDetails);
        waterfallSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, (waterfallLabel.length()),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // "Error" is tested first, so a status containing both words turns red;
        // recordWaterfallError stores exactly "Error" and recordWaterfallFill stores "Fill - "
        // plus the ad id.
        if (waterfallDetails.contains("Error")) {
            waterfallSpannable.setSpan(new ForegroundColorSpan(Color.RED), waterfallLabel.length(),
                    (waterfallLabel + waterfallDetails).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (waterfallDetails.contains("Fill")) {
            waterfallSpannable.setSpan(new ForegroundColorSpan(Color.GREEN),
                    waterfallLabel.length(), (waterfallLabel + waterfallDetails).length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        waterfallStatusView.setText(waterfallSpannable, TextView.BufferType.SPANNABLE);
    }

    /**
     * While a load is running the stored start and end times still belong to the previous run, so
     * the row shows "Still running..." instead of a duration.
     */
    private void updateTimeInWaterfall() {
        timeInWaterfallView.setTextColor(Color.BLACK);
        String label = "Time spent in waterfall: ";
        String time = "";

        if (CalldoradoApplication.getInstance(getDebugActivity()).isNativeAdLoading()) {
            time += "Still running...";
        } else {
            // Turns the stored start and end milliseconds into seconds, e.g. start 10000 and end
            // 12345 give "2.35", shown as "2.35 sec".
            time += formatSeconds(configs.getAdConfig().getWaterfallLastStartInMillis(), configs.getAdConfig().getWaterfallLastEndInMillis());
            time += " sec";
        }
        SpannableString timeInSeconds = new SpannableString(label + time);
        timeInSeconds.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        timeInWaterfallView.setText(timeInSeconds, TextView.BufferType.SPANNABLE);
    }

    /**
     * The value comes from DeviceUtil and is turned into a string by concatenating it with an
     * empty string.
     */
    private TextView createTargetSdkView() {
        TextView targetSdkText = new TextView(context);

        String targetSdk = "" + DeviceUtil.getTargetSdk(context);

        SpannableString targetSDKSpannable =
                new SpannableString("Target SDK Version: " + targetSdk);
        // 20 is the length of "Target SDK Version: " (6 + 1 + 3 + 1 + 8 + 1), so only the number
        // stays plain.
        targetSDKSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 20,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        targetSdkText.setTextColor(Color.BLACK);
        targetSdkText.setText(targetSDKSpannable, TextView.BufferType.SPANNABLE);
        return targetSdkText;
    }

    private View createOptInView() {

        TextView optInStatusText = new TextView(context);
        optInStatusText.setTextColor(Color.BLACK);
        // The client config's opt-in flag is what gets shown, rendered as True or False.
        boolean optInStatus = configs.getClientConfig().isOptInAccepted();

        if (CalldoradoApplication.getInstance(context).useAlternateOptIn()) {
            optInStatus = configs.getClientConfig().isOptInAccepted();
        }

        SpannableString optInStatusSpannable =
                new SpannableString("OPT-IN Accepted: " + (optInStatus ? "True" : "False"));
        // 17 is the length of "OPT-IN Accepted: ", so the bold stops right before True or False.
        optInStatusSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 17,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        optInStatusText.setText(optInStatusSpannable, TextView.BufferType.SPANNABLE);
        return optInStatusText;
    }

    /**
     * Lists the app's requested permissions that are both granted and have exactly the dangerous
     * protection level, each followed by ", ", so a non-empty list ends with a trailing comma and
     * space.
     */
    private TextView createPermissionsView() {
        TextView permissionsStatusText = new TextView(context);
        permissionsStatusText.setTextColor(Color.BLACK);

        String permissionString = "Accepted permissions: ";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            // The index walks requestedPermissions and requestedPermissionsFlags together; the two
            // arrays are parallel, entry i of the flags describing permission i.
            for (int i = 0; i < info.requestedPermissions.length; i++) {
                // requestedPermissionsFlags exists only from API level 16, which is why the grant
                // check is limited to versions above ICE_CREAM_SANDWICH_MR1; on older devices
                // nothing is added.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                        && (info.requestedPermissionsFlags[i]
                        & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                    // The protection level is compared with == PROTECTION_DANGEROUS, so a
                    // permission whose level carries extra flag bits is not listed.
                    if (context.getPackageManager().getPermissionInfo(info.requestedPermissions[i],
                            PackageManager.GET_META_DATA).protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
                        permissionString += info.requestedPermissions[i] + ", ";
                    }
                }
            }
        } catch (Exception x) {

        }
        // Any exception from the lookups is swallowed, so the row keeps whatever permissions had
        // been added before the failure and may show only the label.
        SpannableString permissionStatusSpannable = new SpannableString(permissionString);
        // 22 is the length of "Accepted permissions: ".
        permissionStatusSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 22,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        permissionsStatusText.setText(permissionStatusSpannable, TextView.BufferType.SPANNABLE);
        return permissionsStatusText;
    }

    private View createReferralView() {
        TextView referralText = new TextView(context);
        referralText.setTextColor(Color.BLACK);
        referralText.setText("Refferal: " + configs.getCommunicationConfig().getGooglePlayReferral());
        String referralString = configs.getCommunicationConfig().getGooglePlayReferral();
        SpannableString referralStringSpannable = new SpannableString("Refferal: " + referralString);
        // 10 is the length of the "Refferal: " label as spelled in this string; the span bounds
        // must change if that label text changes.
        referralStringSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        referralText.setText(referralStringSpannable, TextView.BufferType.SPANNABLE);
        return referralText;
    }


    /**
     * Writes the status string that updateWaterfallStatus colours green, because it contains
     * "Fill". The load time is stored as a string of epoch milliseconds for
     * DebugUtils.formatTimeMillis. The end time is read by updateTimeInWaterfall.
     */
    public static void recordWaterfallFill(Configs configs, String adId) {
        configs.getAdConfig().setLastKnownWaterfallStatus("Fill - " + adId);
        configs.getAdConfig().setLastAdLoaded(String.valueOf(System.currentTimeMillis()));
        configs.getAdConfig().setTotalAdsLoaded(configs.getAdConfig().getTotalAdsLoaded() + 1);
        configs.getAdConfig().setWaterfallLastEndInMillis(System.currentTimeMillis());
    }

    /**
     * Records a failed run: the status becomes "Error", which updateWaterfallStatus colours red,
     * and the end time is stamped, while the last-loaded time and total count are left untouched.
     */
    public static void recordWaterfallError(Configs configs) {
        configs.getAdConfig().setLastKnownWaterfallStatus("Error");
        configs.getAdConfig().setWaterfallLastEndInMillis((System.currentTimeMillis()));
    }

    /**
     * getLastCallCommited is concatenated with "" so its value reaches DebugUtils.formatTimeMillis
     * as a string, the same input form recordWaterfallFill uses for the last ad time.
     */
    private View createLastCallView() {
        TextView lastCallText = new TextView(context);
        lastCallText.setTextColor(Color.BLACK);
        String lastCallTimestamp = DebugUtils.formatTimeMillis(configs.getDebugConfig()
                .getLastCallCommited() + "");
        SpannableString lastCallStringSpannable =
                new SpannableString("Last call: " + lastCallTimestamp);
        // 11 is the length of "Last call: ".
        lastCallStringSpannable.setSpan(new StyleSpan(Typeface.BOLD),
                0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        lastCallText.setText(lastCallStringSpannable, TextView.BufferType.SPANNABLE);

        return lastCallText;
    }

    /**
     * Builds one multi-line plain-text block from investigation values stored per call stage; each
     * line shows the stage value, and most lines append the DebugUtils.getTimeDifference result
     * measured from an earlier stage.
     */
    private View createCallTimelineView() {
        TextView callTimeline = new TextView(context);
        callTimeline.setTextColor(Color.BLACK);

        String callTimelineString = "Call started: ";
        String CALL_STARTED =
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_LATEST_CALL_START");
        callTimelineString += CALL_STARTED;

        String WIC_STARTED = "\nWic started: ";
        WIC_STARTED += DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_WIC_STARTED");
        // The "Wic started" gap is measured from the call start, while the "Wic created" gap below
        // is measured from "Wic started", so each step shows its own delay.
        WIC_STARTED += DebugUtils.getTimeDifference(context,
                "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_WIC_STARTED");
        callTimelineString += WIC_STARTED;

        String WIC_CREATED = "\nWic created: ";
        WIC_CREATED += DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_WIC_CREATED");
        WIC_CREATED += DebugUtils.getTimeDifference(context,
                "INVESTIGATION_KEY_WIC_STARTED", "INVESTIGATION_KEY_WIC_CREATED");
        callTimelineString += WIC_CREATED;

        String WIC_DESTROYED = "\nWic destroyed: ";
        WIC_DESTROYED += DebugUtils
                .getInvestigationValue(context, "INVESTIGATION_KEY_WIC_DESTROYED");
        callTimelineString += WIC_DESTROYED;


        String SERVER_RESULT = "\n\nServer result: ";
        String serverTimeDiff = DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_SERVER_RESULT");

        // When the server-result value is "-" the line shows "-"; otherwise it shows only the
        // difference from the call start, not the raw server value.
        if (serverTimeDiff.equals("-")) {
            SERVER_RESULT += "-";
        } else {
            SERVER_RESULT += DebugUtils.getTimeDifference(context,
                    "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_SERVER_RESULT");
        }
        callTimelineString += SERVER_RESULT;

        String CALL_ENDED = "\n\nCall ended: ";
        CALL_ENDED += DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_LATEST_CALL_END");
        callTimelineString += CALL_ENDED;


        callTimelineString += "\nAftercall started: ";
        callTimelineString += DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_AFTERCALL_STARTED");
        // All four aftercall lines measure their gap from the call end rather than from the
        // previous aftercall stage.
        callTimelineString += DebugUtils.getTimeDifference(context,
                "INVESTIGATION_KEY_LATEST_CALL_END",
                "INVESTIGATION_KEY_AFTERCALL_STARTED");

        callTimelineString += "\nAftercall created: ";
        callTimelineString += DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_AFTERCALL_CREATED");
        callTimelineString += DebugUtils.getTimeDifference(context,
                "INVESTIGATION_KEY_LATEST_CALL_END",
                "INVESTIGATION_KEY_AFTERCALL_CREATED");

        callTimelineString += "\nAftercall rendered: ";
        callTimelineString += DebugUtils.getInvestigationValue(context,
                "INVESTIGATION_KEY_AFTERCALL_RENDERED");
        callTimelineString += DebugUtils.getTimeDifference(context,
                "INVESTIGATION_KEY_LATEST_CALL_END",
                "INVESTIGATION_KEY_AFTERCALL_RENDERED");

        callTimelineString += "\nAftercall ad rendered: ";
        ClogLogger.logDebug(LOG_TAG, "lastTimestamps: " + configs.getAdConfig().isAftercallAdLoaded());
        // The ad-rendered value and gap are read only when the ad config says an aftercall ad
        // loaded; otherwise the line reads "Ad not loaded".
        if (configs.getAdConfig().isAftercallAdLoaded()) {
            callTimelineString += DebugUtils.getInvestigationValue(context,
                    "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED");

            callTimelineString += DebugUtils.getTimeDifference(context,
                    "INVESTIGATION_KEY_LATEST_CALL_END",
                    "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED");
        } else {
            callTimelineString += "Ad not loaded";
        }

        callTimelineString += "\n";

        // No spans are set on this block, so the whole timeline, labels included, renders in the
        // normal weight.
        SpannableString callTimelineStringSpannable = new SpannableString(callTimelineString);
        callTimeline.setText(callTimelineStringSpannable, TextView.BufferType.SPANNABLE);
        return callTimeline;
    }


    /**
     * The stored last-ad time is kept as a string of epoch milliseconds, which
     * DebugUtils.formatTimeMillis turns into readable text.
     */
    private void updateLastAdLoaded() {
        String lastAdLoadedTimestamp =
                DebugUtils.formatTimeMillis(configs.getAdConfig().getLastAdLoaded());
        lastAdLoadedView.setTextColor(Color.BLACK);
        lastAdLoadedView.setText(createBoldLabel("Last ad loaded at: ", lastAdLoadedTimestamp), TextView.BufferType.SPANNABLE);
    }

    /**
     * Built once at page creation; unlike the ad count row it is not refreshed by the broadcast.
     */
    private TextView createTotalAftercallsView() {
        TextView totalAftercallsTextView = new TextView(context);
        String totalAftercallsLoaded = configs.getAftercallConfig().getTotalAftercallCounter() + "";
        totalAftercallsTextView.setTextColor(Color.BLACK);
        totalAftercallsTextView.setText(createBoldLabel("Total Aftercalls: ", totalAftercallsLoaded), TextView.BufferType.SPANNABLE);

        return totalAftercallsTextView;
    }

    /**
     * The count read here is the one recordWaterfallFill increments on each fill.
     */
    private void updateTotalAdsLoaded() {
        String totalAdsLoadedString = configs.getAdConfig().getTotalAdsLoaded() + "";
        totalAdsLoadedView.setTextColor(Color.BLACK);
        totalAdsLoadedView.setText(createBoldLabel("Total ads loaded: ", totalAdsLoadedString), TextView.BufferType.SPANNABLE);

    }

    /**
     * Shows the number of aftercalls that loaded with an ad, followed by its share of all
     * aftercalls as a percentage with zero to two fraction digits in the default locale.
     */
    private View createAftercallAdRatioView() {
        NumberFormat defaultFormat = NumberFormat.getPercentInstance();
        defaultFormat.setMinimumFractionDigits(0);
        defaultFormat.setMaximumFractionDigits(2);

        int totalAftercalls = configs.getAftercallConfig().getTotalAftercallCounter();
        int aftercallsWithAd = configs.getAftercallConfig().getAftercallsLoadedWithAd();
        ClogLogger.logDebug(LOG_TAG, "totalAcWithAdLoaded: " +
                "totalAftercalls = " + totalAftercalls + ", aftercallsWithAd=" + aftercallsWithAd);


        // Both counts are cast to double so the division is fractional, e.g. 3 with ad out of 8
        // gives 0.375, formatted as "37.5%", and 1 out of 3 gives "33.33%".
        double ratio = (double) aftercallsWithAd / (double) totalAftercalls;

        TextView aftercallRatioTextView = new TextView(context);
        String aftercallsWithAdLoaded = aftercallsWithAd + " (" + defaultFormat.format(ratio) + ")";
        aftercallRatioTextView.setTextColor(Color.BLACK);
        aftercallRatioTextView.setText(createBoldLabel("Total aftercalls with Ad loaded: ", aftercallsWithAdLoaded), TextView.BufferType.SPANNABLE);
        return aftercallRatioTextView;
    }

    /**
     * The version string comes from the application instance and is also written to the debug log
     * before being shown.
     */
    private TextView createCdoVersionView() {
        String value = CalldoradoApplication.getInstance(context).getVersion();

        ClogLogger.logDebug(LOG_TAG, "value = " + value);

        TextView cdoVersionTextView = new TextView(context);
        cdoVersionTextView.setTextColor(Color.BLACK);
        cdoVersionTextView.setText(createBoldLabel("CDO version: ", value), TextView.BufferType.SPANNABLE);

        return cdoVersionTextView;
    }

    /**
     * getIdentifier looks up a string resource named OPTIN_VERSION_ID in the app's own package at
     * runtime and returns 0 when no such resource exists.
     */
    private TextView createOptInVersionView() {
        String OPT_IN_VERSION_ID = "OPTIN_VERSION_ID";
        int id = context.getResources().getIdentifier(OPT_IN_VERSION_ID, "string",
                context.getPackageName());

        TextView optInVersionTextView = new TextView(context);
        optInVersionTextView.setTextColor(Color.BLACK);
        // A found resource is shown with a bold label; when it is missing the row reads "No CDO
        // optin" with no bold part.
        if (id != 0) {
            String value = context.getResources().getString(id);

            ClogLogger.logDebug(LOG_TAG, "value = " + value);

            optInVersionTextView.setText(createBoldLabel("Opt-in version: ", value), TextView.BufferType.SPANNABLE);
        } else {
            optInVersionTextView.setText("No CDO optin");
        }

        return optInVersionTextView;
    }

    private TextView createNetworkWaitView() {

        String LABEL = "Time spent waiting on network: ";
        String value = "";

        // An end value of exactly "-1" is shown as "Retry limit reached"; any other value shows
        // the gap between the network start and end stages.
        if (DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_NETWORK_COMM_END").equals("-1")) {
            value = "Retry limit reached";
        } else {
            value = DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_NETWORK_COMM_START", "INVESTIGATION_KEY_NETWORK_COMM_END");
        }

        TextView networkCommunicationTextView = new TextView(context);
        networkCommunicationTextView.setTextColor(Color.BLACK);
        networkCommunicationTextView.setText(createBoldLabel(LABEL, value), TextView.BufferType.SPANNABLE);

        return networkCommunicationTextView;
    }

    /**
     * Build.VERSION.RELEASE is the user-visible Android release string, not the API level.
     */
    private TextView createAndroidOsView() {
        String androidVersion = android.os.Build.VERSION.RELEASE;

        TextView androidOsVersionTextView = new TextView(context);
        androidOsVersionTextView.setTextColor(Color.BLACK);
        androidOsVersionTextView.setText(createBoldLabel("Android OS: ", androidVersion), TextView.BufferType.SPANNABLE);

        return androidOsVersionTextView;
    }

    /**
     * If the package lookup fails the value stays an empty string, so the row shows just the "App
     * Version: " label.
     */
    private TextView createAppVersionView() {
        String value = "";

        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            value = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView appVersionTextView = new TextView(context);
        appVersionTextView.setTextColor(Color.BLACK);
        appVersionTextView.setText(createBoldLabel("App Version: ", value), TextView.BufferType.SPANNABLE);

        return appVersionTextView;
    }

    /**
     * Shows the impersonation package from the client config, not the value returned by
     * context.getPackageName().
     */
    private TextView createPackageNameView() {
        String value = configs.getClientConfig().getImpersonationPackage();

        TextView pgkNameTextView = new TextView(context);
        pgkNameTextView.setTextColor(Color.BLACK);
        pgkNameTextView.setText(createBoldLabel("Package name: ", value), TextView.BufferType.SPANNABLE);

        return pgkNameTextView;
    }

    /**
     * Build.MANUFACTURER is read directly from the platform build properties.
     */
    private TextView createManufacturerView() {
        String value = android.os.Build.MANUFACTURER;

        TextView manufacturerTextView = new TextView(context);
        manufacturerTextView.setTextColor(Color.BLACK);
        manufacturerTextView.setText(createBoldLabel("Device manufacturer: ", value), TextView.BufferType.SPANNABLE);

        return manufacturerTextView;
    }

    /**
     * The page name "Overview" is passed in the arguments bundle under PAGE_NAME_KEY, the same
     * text getTitle returns.
     */
    public static OverviewCalldoradoFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Overview");
        OverviewCalldoradoFragment fragment = new OverviewCalldoradoFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Converts a millisecond interval into seconds with two decimals, e.g. 1000 and 3500 give
     * "2.50"; String.format uses the default locale, so the separator may be a comma.
     */
    public static String formatSeconds(long timeStampStart, long timeStampEnd) {
        return String.format("%.2f", (timeStampEnd - timeStampStart) / 1000.0);
    }

    @Override
    protected int getLayoutResId() {
        return FrameLayout.LayoutParams.MATCH_PARENT;
    }

    /**
     * Context and configs must be assigned first because every create and update helper reads
     * them; the five live views are created and filled before any row is added, and the order of
     * addView calls sets the on-screen order of the sections.
     */
    @Override
    protected View setupComposeView(View v) {
        context = getContext();
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        ScrollView scrollView = DebugUtils.createScrollContainer(context);
        LinearLayout superLinearLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        superLinearLayout.setLayoutParams(layoutParams);
        superLinearLayout.setOrientation(LinearLayout.VERTICAL);

        // Each live view is stored in its field before its update method runs, since the update
        // methods write straight into those fields.
        timeInWaterfallView = new TextView(context);
        updateTimeInWaterfall();

        waterfallRunningView = new TextView(context);
        updateWaterfallRunning();

        waterfallStatusView = new TextView(context);
        updateWaterfallStatus();

        lastAdLoadedView = new TextView(context);
        updateLastAdLoaded();

        totalAdsLoadedView = new TextView(context);
        updateTotalAdsLoaded();

        //AD
        superLinearLayout.addView(waterfallRunningView);
        superLinearLayout.addView(createNetworkWaitView());
        superLinearLayout.addView(timeInWaterfallView);
        superLinearLayout.addView(waterfallStatusView);

        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createLastCallView());
        superLinearLayout.addView(lastAdLoadedView);

        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createTotalAftercallsView());
        superLinearLayout.addView(totalAdsLoadedView);
        superLinearLayout.addView(createAftercallAdRatioView());

        //OPT-IN
        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createOptInView());
        superLinearLayout.addView(createPermissionsView());

        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createReferralView());

        //SDK
        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createCdoVersionView());
        superLinearLayout.addView(createOptInVersionView());
        superLinearLayout.addView(createAndroidOsView());
        superLinearLayout.addView(createAppVersionView());
        superLinearLayout.addView(createPackageNameView());
        superLinearLayout.addView(createTargetSdkView());
        superLinearLayout.addView(createManufacturerView());


        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createUmlautVersionView());
        superLinearLayout.addView(createTutelaVersionView());

        //TIMELINE
        superLinearLayout.addView(drawSeparator());
        superLinearLayout.addView(createCallTimelineView());

        superLinearLayout.addView(drawSeparator());


        // The search section comes last and holds two independent rows, one per saved number.
        superLinearLayout.addView(createSearchSection());

        scrollView.addView(superLinearLayout);

        return scrollView;
    }

    /**
     * Stacks two search rows numbered 1 and 2; each number selects its own saved preference key
     * and button label.
     */
    private View createSearchSection() {
        LinearLayout searchSectionLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        searchSectionLayout.setLayoutParams(layoutParams);
        searchSectionLayout.setOrientation(LinearLayout.VERTICAL);

        searchSectionLayout.addView(createSearchRow(1));
        searchSectionLayout.addView(createSearchRow(2));

        return searchSectionLayout;
    }

    /**
     * Each row pairs a phone-type input with a button; the text entered in row n is saved under
     * "searchNumber" + n in the private "debugPref" preferences and prefilled the next time the
     * page is built.
     */
    private LinearLayout createSearchRow(final int searchNumber) {
        LinearLayout row = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        row.setLayoutParams(layoutParams);
        row.setOrientation(LinearLayout.HORIZONTAL);

        final AppCompatEditText inputView = new AppCompatEditText(context);

        // Width 0 with weight 1 lets the input take all the space the weight-0 button leaves in
        // the horizontal row.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        params.setMargins(0, CustomizationUtil.dpToPx(context, 10), 0, CustomizationUtil.dpToPx(context, 10));
        params.gravity = Gravity.CENTER_VERTICAL;
        inputView.setLayoutParams(params);

        inputView.setPadding(CustomizationUtil.dpToPx(context, 10), 0, 0, 0);

        inputView.setInputType(InputType.TYPE_CLASS_PHONE);

        // A negative attribute means the state is absent, so the first entry applies when the
        // field is unfocused (grey tint) and the second when it is focused (the customization
        // accent colour).
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused},
                new int[]{android.R.attr.state_focused}
        };

        int[] colors = new int[]{
                Color.parseColor("#ADAAAA"),
                CalldoradoApplication.getInstance(context).getColorCustomization().getAccentColor(context)
        };

        inputView.setSupportBackgroundTintList(new ColorStateList(states, colors));
        inputView.setBackgroundColor(Color.parseColor("#E4E4E4"));

        final SharedPreferences prefs = context.getSharedPreferences("debugPref", Context.MODE_PRIVATE);
        String value = prefs.getString("searchNumber" + searchNumber, null);
        // A saved non-empty number is restored as text; a null or empty one leaves the field blank
        // with a hint instead.
        if (value != null && !value.isEmpty()) {
            inputView.setText(value);
        } else {
            inputView.setHint("Enter number to search");
        }

        row.addView(inputView);

        Button searchBtn = new Button(context);
        LinearLayout.LayoutParams btnLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        btnLayoutParams.setMargins(CustomizationUtil.dpToPx(context, 20), 0, CustomizationUtil.dpToPx(context, 10), 0);
        searchBtn.setLayoutParams(btnLayoutParams);
        searchBtn.setText("SEARCH" + searchNumber);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing; non-empty input is saved first and then passed as a
                // CDOPhoneNumber to Calldorado.search with the hosting activity.
                if (inputView.getText() != null && !"".equals(inputView.getText().toString())) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("searchNumber" + searchNumber, inputView.getText() + "").apply();
                    Calldorado.search(getActivity(), new CDOPhoneNumber(inputView.getText() + ""));
                }
            }
        });

        row.addView(searchBtn);

        return row;
    }

    /**
     * Shows a fixed version string written in this method rather than one read at runtime.
     */
    private TextView createUmlautVersionView() {
        TextView umlautVersionTextView = new TextView(context);
        umlautVersionTextView.setTextColor(Color.BLACK);
        umlautVersionTextView.setText(createBoldLabel("Umlaut Version: ", "20240228130032"), TextView.BufferType.SPANNABLE);
        return umlautVersionTextView;
    }

    /**
     * The displayed version is read from the AnalyticsSDK.VERSION_2 constant.
     */
    private TextView createTutelaVersionView() {
        String version = AnalyticsSDK.VERSION_2;
        TextView tutelaVersionTextView = new TextView(context);
        tutelaVersionTextView.setTextColor(Color.BLACK);
        tutelaVersionTextView.setText(createBoldLabel("Tutela Version: ", version), TextView.BufferType.SPANNABLE);
        return tutelaVersionTextView;
    }

    @Override
    protected void onLayoutReady(View v) {

    }

    /**
     * Bolds characters 0 up to the label length and leaves the value plain, e.g. "Total ads
     * loaded: " plus "7" bolds the first 18 characters.
     */
    public SpannableString createBoldLabel(String label, String value) {
        SpannableString labelledValue = new SpannableString(label + value);
        labelledValue.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return labelledValue;
    }

    @Override
    public void onPageSelected() {

    }

    @Override
    public String getTitle() {
        return "Overview";
    }

    /**
     * Registered with the local broadcast manager, so only broadcasts sent in-process through
     * LocalBroadcastManager with action AD_DEBUG_BROADCAST_ACTION refresh the live rows, and only
     * while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(context)
                .registerReceiver(adDebugReceiver, new IntentFilter("AD_DEBUG_BROADCAST_ACTION"));
    }

    /**
     * Unregistering here pairs with the registration in onResume, so broadcasts sent while the
     * page is paused leave the rows as they were until the next broadcast.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(adDebugReceiver);

    }
}
