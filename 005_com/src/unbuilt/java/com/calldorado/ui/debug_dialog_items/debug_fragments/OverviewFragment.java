/*
 * Builds a scrollable debug page of plain text rows that show call, ad, opt-in, permission,
 * version and device facts, plus two phone-number search rows. createView is the only entry point:
 * it stores the Context and Configs in fields, then calls each create helper in display order and
 * stacks the returned views in a vertical LinearLayout inside a scroll container. Every helper
 * reads those two fields, so they are only valid once createView has assigned them. Most rows come
 * from makeBoldLabel or a hand-set span that bolds the label part and leaves the value plain.
 */
package com.calldorado.ui.debug_dialog_items.debug_fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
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
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.tutela.sdk.framework.AnalyticsSDK;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import java.text.NumberFormat;

public class OverviewFragment extends BaseDebugFragment {

    private static final String TAG = "W7Z";


    /**
     * Set at the start of createView and read by every helper; any helper run before createView
     * would see null.
     */
    private Context context;
    private Configs configs;
    /**
     * Kept as fields, unlike the other rows, because updateLastAdLoaded and updateTotalAdsLoaded
     * write into these views after they are created.
     */
    private TextView lastAdLoadedView;
    private TextView totalAdsView;

    @Override
    protected int getPageId() {
        // Returns -1 in place of a real page index for this page.
        return -1;
    }

    @Override
    public String getTitle() {
        return "Overview";
    }

    @Override
    protected View createView(View headerView) {
        // Both fields must be set before any create or update helper below runs, since each of
        // them dereferences context or configs.
        context = getContext();
        configs = CalldoradoApplication.getInstance(context).getConfigs();

        ScrollView scrollView = DebugUtils.createScrollContainer(context);

        LinearLayout mainContainer = new LinearLayout(context);
        mainContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainContainer.setOrientation(LinearLayout.VERTICAL);

        // Each view is created before its update method runs, because the update methods call
        // setText on the field directly and would throw on a null field.
        lastAdLoadedView = new TextView(context);
        updateLastAdLoaded();
        totalAdsView = new TextView(context);
        updateTotalAdsLoaded();

        mainContainer.addView(createNetworkWaitView());
        mainContainer.addView(createDivider());

        mainContainer.addView(createLastCallView());
        mainContainer.addView(lastAdLoadedView);
        mainContainer.addView(createDivider());

        mainContainer.addView(createTotalAftercallsView());
        mainContainer.addView(totalAdsView);
        mainContainer.addView(createAftercallAdRateView());
        mainContainer.addView(createDivider());
        mainContainer.addView(createOptInView());
        mainContainer.addView(createPermissionsView());
        mainContainer.addView(createDivider());
        mainContainer.addView(createReferralView());
        mainContainer.addView(createDivider());
        mainContainer.addView(createCdoVersionView());

        mainContainer.addView((createOptInVersionView()));

        TextView statsSdkVersionView = createStatsSdkVersionView();
        // The stats and billing rows return null when the app info or its meta-data key is
        // missing, so they are added only when present.
        if (statsSdkVersionView != null){
            mainContainer.addView(statsSdkVersionView);
        }
        TextView billingSdkVersionView = createBillingSdkVersionView();
        if (billingSdkVersionView != null){
            mainContainer.addView(billingSdkVersionView);
        }

        mainContainer.addView((createAndroidOsView()));
        mainContainer.addView(createAppVersionView());
        mainContainer.addView(createPackageNameView());
        mainContainer.addView(createTargetSdkView());
        mainContainer.addView(createManufacturerView());
        mainContainer.addView(createDivider());
        mainContainer.addView(createUmlautVersionView());
        mainContainer.addView(createTutelaVersionView());
        mainContainer.addView(createDivider());
        mainContainer.addView(createCallTimelineView());
        mainContainer.addView(createDivider());
        mainContainer.addView(createSearchSectionView());

        scrollView.addView(mainContainer);
        return scrollView;
    }

    /**
     * Puts the page name "Overview" under "PAGE_NAME_KEY" in the argument Bundle, matching what
     * getTitle returns.
     */
    public static OverviewFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putString("PAGE_NAME_KEY", "Overview");
        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Empty: every row is filled once while createView builds it, so nothing is left to do when
     * the view is ready or refreshed.
     */
    @Override
    protected void onViewReady(View mainLayout) {
    }

    @Override
    public void onRefresh() {
    }


    /**
     * Joins label and value into one string and bolds only the label range; for example, ("Total
     * ads loaded: ", "5") bolds characters 0 to 18. Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
     * so text inserted at either end of the span does not become bold.
     */
    public SpannableString makeBoldLabel(String label, String value) {
        SpannableString formatedString = new SpannableString(label + value);
        formatedString.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), 33);
        return formatedString;
    }

    private TextView createTargetSdkView() {
        TextView textView = new TextView(context);
        String val = "" + DeviceUtil.getTargetSdk(context);
        SpannableString formatedString = new SpannableString("Target SDK Version: " + val);
        // The end index 20 is the length of "Target SDK Version: ", so only the label is bold.
        formatedString.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, 33);
        textView.setTextColor(Color.BLACK);
        textView.setText(formatedString, TextView.BufferType.SPANNABLE);

        return textView;
    }

    private View createOptInView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);

        boolean optInEnabled = configs.getClientConfig().isOptInAccepted();
        // When the application reports the alternate opt-in mode, its acceptance flag replaces the
        // standard one, so only one of the two flags is ever shown.
        if (CalldoradoApplication.getInstance(context).useAlternateOptIn()) {
            optInEnabled = configs.getClientConfig().isAlternateOptInAccepted();
        }

        Spannable optinstatus = new SpannableString("OPT-IN Accepted: " + (optInEnabled ? "True" : "False"));
        // The end index 17 covers "OPT-IN Accepted: " exactly.
        optinstatus.setSpan(new StyleSpan(Typeface.BOLD), 0, 17, 33);
        textView.setText(optinstatus, TextView.BufferType.SPANNABLE);

        return textView;
    }

    private TextView createPermissionsView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        String permission = "";
        try {
            // GET_PERMISSIONS fills requestedPermissions and requestedPermissionsFlags, which
            // share the same index for each permission.
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // If the app requests no permissions, requestedPermissions is null; the
            // NullPointerException lands in the catch below and the row shows an empty list.
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                // requestedPermissionsFlags only exists from API 16, so on older releases the loop
                // adds nothing.
                if (Build.VERSION.SDK_INT > 15) {
                    // we only add the permission if it has been granted and is a dangerous one
                    if ((packageInfo.requestedPermissionsFlags[i]
                            & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0) {
                        // Each granted permission is looked up again to read its protection level,
                        // and only those equal to PROTECTION_DANGEROUS are listed.
                        if (context.getPackageManager().getPermissionInfo(packageInfo.requestedPermissions[i],
                                PackageManager.GET_META_DATA).protectionLevel
                                == PermissionInfo.PROTECTION_DANGEROUS) {
                            // Each match is appended with a trailing ", ", so two matches give "A,
                            // B, ".
                            permission = permission + packageInfo.requestedPermissions[i] + ", ";
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        Spannable pers = new SpannableString("Accepted permissions: " + permission);
        // The end index 22 is the length of "Accepted permissions: ".
        pers.setSpan(new StyleSpan(Typeface.BOLD), 0, 22, 33);
        textView.setText(pers, TextView.BufferType.SPANNABLE);
        return textView;
    }

    private View createReferralView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(("Refferal: " + configs.getReferralConfig().getReferral()));
        String val = configs.getReferralConfig().getReferral();
        SpannableString formatedString = new SpannableString("Refferal: " + val);
        // The end index 10 is the length of the label before the referral value.
        formatedString.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, 33);
        textView.setText(formatedString, TextView.BufferType.SPANNABLE);

        return textView;
    }

    private View createLastCallView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // The stored time is turned into a string before DebugUtils.formatTimeMillis, which takes
        // its input as text.
        String lastCall = (configs.getCallConfig().getLastCallTime() + "");
        lastCall = DebugUtils.formatTimeMillis(lastCall);
        SpannableString formatedString = new SpannableString("Last call: " + lastCall);
        // The end index 11 is the length of "Last call: ".
        formatedString.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, 33);
        textView.setText(formatedString, TextView.BufferType.SPANNABLE);
        return textView;
    }

    private View createCallTimelineView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);

        // Each stage shows its stored value followed by the gap from a reference stage: window
        // stages are timed from the call start or the previous window stage, aftercall stages from
        // the call end. The server result row shows only the gap from call start, or "-" when its
        // stored value is "-".
        String s = "Call started: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_LATEST_CALL_START") +
                "\nWic started: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_WIC_STARTED")
                + DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_WIC_STARTED") +
                "\nWic created: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_WIC_CREATED")
                + DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_WIC_STARTED", "INVESTIGATION_KEY_WIC_CREATED") +
                "\nWic destroyed: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_WIC_DESTROYED") +
                "\n\nServer result: " +
                (DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_SERVER_RESULT").equals("-") ? "-" :
                        DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_SERVER_RESULT")) +
                "\n\nCall ended: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_LATEST_CALL_END") +
                "\nAftercall started: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_AFTERCALL_STARTED")
                + DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_STARTED") +
                "\nAftercall created: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_AFTERCALL_CREATED")
                + DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_CREATED") +
                "\nAftercall rendered: " +
                DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_AFTERCALL_RENDERED")
                + DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_RENDERED")
                + "\nAftercall ad rendered: " ;

        ClogLogger.logDebug(TAG, "lastTimestamps: " + configs.getAdConfig().hasLoadedAd());
        // The ad-rendered value and its gap from call end are shown only when the ad config
        // reports a loaded ad; otherwise the fixed text "Ad not loaded" takes their place.
        if (configs.getAdConfig().hasLoadedAd()){
            s+= DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED") +
                    DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED");
        } else {
            s+= "Ad not loaded";
        }

        s+="\n";
        // No span is set here, so the whole timeline is plain text, unlike the other rows.
        SpannableString formatedString = new SpannableString(s);
        textView.setText(formatedString, TextView.BufferType.SPANNABLE);
        return textView;
    }

    private void updateLastAdLoaded() {
        // Reads the last-ad time from the ad config at each call, so calling this again refreshes
        // the same view in place.
        String lastAdLoaded = DebugUtils.formatTimeMillis(configs.getAdConfig().getLastAdLoadedTime());
        lastAdLoadedView.setTextColor(Color.BLACK);
        lastAdLoadedView.setText(makeBoldLabel("Last ad loaded at: " , lastAdLoaded), TextView.BufferType.SPANNABLE);
    }

    private TextView createTotalAftercallsView() {
        TextView textView = new TextView(context);
        int totalAftercalls = configs.getAftercallConfig().getTotalAftercalls();
        String val = totalAftercalls + "";
        textView.setTextColor(Color.BLACK);
        // The total is turned into a string by concatenation before it is passed as the value.
        textView.setText(makeBoldLabel("Total Aftercalls: ",
                val), TextView.BufferType.SPANNABLE);
        return textView;
    }

    /**
     * Like updateLastAdLoaded, this writes into the existing field view and can be called again to
     * refresh it.
     */
    private void updateTotalAdsLoaded() {
        String val = configs.getAdConfig().getTotalAdsLoaded() + "";
        totalAdsView.setTextColor(Color.BLACK);
        totalAdsView.setText(makeBoldLabel("Total ads loaded: ",
                val), TextView.BufferType.SPANNABLE);
    }

    private View createAftercallAdRateView() {
        // The percent formatter multiplies by 100 and keeps at most two decimals; for example, 1
        // aftercall with an ad out of 3 gives 0.3333 and shows "33.33%", and 3 of 8 shows "37.5%",
        // with the symbol placed for the current locale.
        NumberFormat percentFormatter = NumberFormat.getPercentInstance();
        percentFormatter.setMinimumFractionDigits(0);
        percentFormatter.setMaximumFractionDigits(2);
        int totalAftercalls = configs.getAftercallConfig().getTotalAftercalls();
        int totalAcWithAdLoaded = configs.getAftercallConfig().getAftercallsWithAd();
        ClogLogger.logDebug(TAG, "totalAcWithAdLoaded:" +
                " totalAftercalls = " + totalAftercalls + ", " +
                "aftercallsWithAd=" + totalAcWithAdLoaded);

        // Both counts are cast to double first so the ratio is not cut down by integer division;
        // an int division of 3 by 8 would give 0.
        String percentAcWithAdLoaded = percentFormatter.format((double) totalAcWithAdLoaded / (double) totalAftercalls);
        // The row shows the raw count followed by the percentage in brackets, such as "3 (37.5%)".
        String val = totalAcWithAdLoaded + " (" + percentAcWithAdLoaded + ")";

        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel("Total aftercalls with Ad loaded: ", val), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createCdoVersionView() {
        String value = CalldoradoApplication.getInstance(context).getCdoVersion();
        // Logs the version under this page's tag before it is displayed.
        ClogLogger.logDebug(TAG, "value = " + value);
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel("CDO version: ", value), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createStatsSdkVersionView() {
        String title = "Stats SDK version: ";
        ApplicationInfo appInfo;
        try {
            // GET_META_DATA is needed for appInfo.metaData to be filled from the manifest entries.
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        String value;

        // Returns null when the app has no meta-data bundle or the key is absent; the assignment
        // inside the condition saves the value for the view built below.
        if (appInfo.metaData == null || (value =  appInfo.metaData.getString("com.appvestor.android.stats.VERSION")) == null) return null;
         {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(makeBoldLabel(title, value), TextView.BufferType.SPANNABLE);
            return textView;
        }
    }

    private TextView createBillingSdkVersionView() {
        String title = "Billing SDK version: ";
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        String value;

        // Same rule as the stats row: no meta-data or no key gives null, and createView then
        // leaves the row out.
        if (appInfo.metaData == null || (value =  appInfo.metaData.getString("com.appvestor.android.billing.VERSION")) == null) return null;
        {
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(makeBoldLabel(title, value), TextView.BufferType.SPANNABLE);
            return textView;
        }
    }

    private TextView createOptInVersionView() {
        // getIdentifier returns 0 when no string resource named "OPTIN_VERSION_ID" exists in this
        // package, which selects the fallback text below.
        int optIdentifierId = (context.getResources().getIdentifier("OPTIN_VERSION_ID", "string", context.getPackageName()));
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        if (optIdentifierId != 0) {
            String value = context.getResources().getString(optIdentifierId);
            ClogLogger.logDebug(TAG, "value = " + value);
            textView.setText(makeBoldLabel("Opt-in version: ", value), TextView.BufferType.SPANNABLE);
        } else {
            // The fallback is plain text with no bold label, unlike the rest of the rows.
            textView.setText("No CDO optin");
        }
        return textView;
    }

    private TextView createNetworkWaitView() {
        String key = "Time spent waiting on network: ";
        // A stored end value of "-1" shows "Retry limit reached"; any other value shows the time
        // gap between the start and end keys from DebugUtils.getTimeDifference.
        String waitingOnNetwork = (DebugUtils.getInvestigationValue(context, "INVESTIGATION_KEY_NETWORK_COMM_END").equals("-1")
                ? "Retry limit reached" :  DebugUtils.getTimeDifference(context, "INVESTIGATION_KEY_NETWORK_COMM_START", "INVESTIGATION_KEY_NETWORK_COMM_END"));

        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel(key , waitingOnNetwork), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createAndroidOsView() {
        // Shows the user-visible release string of the OS, not the API level.
        String val = android.os.Build.VERSION.RELEASE;
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel("Android OS: " , val), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createAppVersionView() {
        String key = "App Version: ";
        // Stays empty if the package lookup fails, so the row then shows the label alone.
        String appVersion = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel(key , appVersion), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createPackageNameView() {
        // Shows the package name stored in the client config rather than the one from
        // context.getPackageName().
        String value = configs.getClientConfig().getPackageName();
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel("Package name: " , value), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createManufacturerView() {
        String manufacturer = Build.MANUFACTURER;
            TextView textView = new TextView(context);
            textView.setTextColor(Color.BLACK);
            textView.setText(makeBoldLabel("Device manufacturer: ", manufacturer), TextView.BufferType.SPANNABLE);
            return textView;
    }

    private View createSearchSectionView() {
        LinearLayout searchContainer = new LinearLayout(context);
        searchContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        searchContainer.setOrientation(LinearLayout.VERTICAL);

        // Two rows with numbers 1 and 2; each number picks its own saved-preference key and button
        // label.
        searchContainer.addView(createSearchRow(1));
        searchContainer.addView(createSearchRow(2));

        return searchContainer;
    }

    private LinearLayout createSearchRow(final int searchNumber) {
        LinearLayout searchRow = new LinearLayout(context);
        searchRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        searchRow.setOrientation(LinearLayout.HORIZONTAL);

        final AppCompatEditText editText = new AppCompatEditText(context);
        // Width 0 with weight 1 lets the field fill the space the button leaves, since the button
        // has weight 0.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        param.setMargins(0, CustomizationUtil.dpToPx(context, 10), 0, CustomizationUtil.dpToPx(context, 10));
        param.gravity = Gravity.CENTER_VERTICAL;

        editText.setLayoutParams(param);
        editText.setPadding(CustomizationUtil.dpToPx(context, 10), 0, 0, 0);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);

        // The negative attribute matches the unfocused state; ColorStateList uses the first spec
        // that matches, so grey applies while unfocused and the accent color while focused.
        int[][] states = {
                { -android.R.attr.state_focused },
                { android.R.attr.state_focused }
        };
        int[] colors = {
                Color.parseColor("#ADAAAA"),
                CalldoradoApplication.getInstance(context).getColorScheme().getAccentColor()
        };

        editText.setSupportBackgroundTintList(new ColorStateList(states, colors));
        editText.setBackgroundColor(Color.parseColor("#E4E4E4"));

        // Typed numbers are kept in the "debugPref" file under "searchNumber1" or "searchNumber2",
        // so they are restored the next time this page is built.
        final SharedPreferences prefs = context.getSharedPreferences("debugPref", Context.MODE_PRIVATE);

        String savedNum = prefs.getString("searchNumber" + searchNumber, null);
        // A saved number fills the field; a missing or empty one shows only a hint.
        if (savedNum != null && !savedNum.isEmpty()) {
            editText.setText(savedNum);
        } else {
            editText.setHint("Enter number to search");
        }

        searchRow.addView(editText);

        Button searchButton = new Button(context);
        LinearLayout.LayoutParams bParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        bParams.setMargins(CustomizationUtil.dpToPx(context, 20), 0, CustomizationUtil.dpToPx(context, 10), 0);
        searchButton.setLayoutParams(bParams);
        searchButton.setText("SEARCH" + searchNumber);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input does nothing: the number is neither saved nor searched.
                if (editText.getText() != null && !"".equals(editText.getText().toString())) {
                    // The number is saved before the search starts, so it is restored on the next
                    // build even if the search leaves this screen.
                    prefs.edit().putString("searchNumber" + searchNumber, editText.getText() + "").apply();
                    Calldorado.search(getActivity(), new CDOPhoneNumber(editText.getText() + ""));
                }
            }
        });

        searchRow.addView(searchButton);
        return searchRow;
    }

    private TextView createUmlautVersionView() {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.BLACK);
        // The version value is a fixed string compiled into this page rather than read at runtime.
        textView.setText(makeBoldLabel("Umlaut Version: ", "20241009113518"), TextView.BufferType.SPANNABLE);
        return textView;
    }

    private TextView createTutelaVersionView() {
        TextView textView = new TextView(context);
        // Read from the VERSION constant of AnalyticsSDK, so it tracks whichever version of that
        // library is built in.
        String value = AnalyticsSDK.VERSION;
        textView.setTextColor(Color.BLACK);
        textView.setText(makeBoldLabel("Tutela Version: ", value), TextView.BufferType.SPANNABLE);
        return textView;
    }
}
