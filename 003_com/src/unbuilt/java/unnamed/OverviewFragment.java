/*
 * Builds a scrollable debug "Overview" page entirely in code, stacking rows that show config
 * timing, call and aftercall timestamps, ad counters, opt-in state, granted permissions, referral,
 * SDK and app versions, and device details. createContentView first stores the context and the
 * Configs object in fields, and every builder method reads them, so those builders only work once
 * that assignment has run. Each row is a TextView with a bold label, and most rows use
 * makeBoldLabel for it. Rows whose builder returns null are left out. The page ends with two
 * phone-number search rows whose input is kept in the "debugPref" shared preferences.
 */
package unnamed;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.appvestor.logging.sdk.ALog;
import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.search.manual_search.CDOPhoneNumber;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.DeviceUtil;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OverviewFragment extends DebugFragment {

    /**
     * Log tag used for the debug messages written through ALog in this fragment.
     */
    private static final String TAG = "XBB";
    /**
     * Assigned at the start of createContentView and used by every builder to create views and
     * reach package, resource and preference data.
     */
    private Context context;
    /**
     * Config source read by most rows; obtained from the application object in createContentView
     * before any row is built.
     */
    private Configs config;
    /**
     * Kept as a field, not built inline, so updateLastAdLoaded can set its text separately from
     * where the view is placed in the layout.
     */
    private TextView lastAdLoadedView;
    /**
     * Kept as a field so updateTotalAdsLoaded can fill in its text; createContentView creates it
     * before calling that method, since the method writes to it directly.
     */
    private TextView totalAdsLoadedView;

    @Override
    protected int getLayoutId() {
        // No layout resource is used; the whole view tree is returned by createContentView
        // instead.
        return -1;
    }

    @Override
    protected View createContentView(View rootView) {
        // Both fields must be set before any build or update call below, because those methods
        // dereference them.
        context = getContext();
        config = CalldoradoApplication.me1(context).vR7();
        // The scroll view wraps the whole vertical list so the long page can scroll on small
        // screens.
        ScrollView scrollView = AdEventTracker.createScrollView(context);
        LinearLayout mainLayout = new LinearLayout(context);
        mainLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        // The two tracked counter views are created and filled here but added to the layout
        // further down, between the last-call row and the aftercall rows.
        lastAdLoadedView = new TextView(context);
        updateLastAdLoaded();

        totalAdsLoadedView = new TextView(context);
        updateTotalAdsLoaded();

        mainLayout.addView(buildConfigWaitView());
        mainLayout.addView(createDivider());

        mainLayout.addView(buildLastCallView());
        mainLayout.addView(lastAdLoadedView);
        mainLayout.addView(createDivider());
        mainLayout.addView(buildTotalAftercallsView());
        mainLayout.addView(totalAdsLoadedView);
        mainLayout.addView(buildAftercallsWithAdView());

        mainLayout.addView(createDivider());
        mainLayout.addView(buildOptInView());
        mainLayout.addView(buildPermissionsView());
        mainLayout.addView(createDivider());
        mainLayout.addView(buildReferralView());
        mainLayout.addView(createDivider());

        mainLayout.addView(buildCdoVersionView());
        mainLayout.addView(buildOptInVersionView());
        mainLayout.addView(buildAdsSdkVersionView());

        // The stats and billing rows return null when the app has no matching manifest meta-data,
        // so they are added only when present.
        TextView statsView = buildStatsSdkVersionView();
        if (statsView != null) {
            mainLayout.addView(statsView);
        }

        TextView billingView = buildBillingSdkVersionView();
        if (billingView != null) {
            mainLayout.addView(billingView);
        }

        mainLayout.addView(buildAndroidOsView());
        mainLayout.addView(buildAppVersionView());
        mainLayout.addView(buildPackageNameView());
        mainLayout.addView(buildTargetSdkView());
        mainLayout.addView(buildManufacturerView());
        mainLayout.addView(createDivider());
        mainLayout.addView(buildUmlautVersionView());
        mainLayout.addView(createDivider());
        mainLayout.addView(buildInvestigationView());
        mainLayout.addView(createDivider());
        mainLayout.addView(buildSearchSection());
        scrollView.addView(mainLayout);
        return scrollView;
    }

    @Override
    protected void bindViews(View rootView) {
    }

    @Override
    public void setup() {
    }

    @Override
    public String getTitle() {
        return "Overview";
    }

    /**
     * Shows the opt-in flag as True or False. The value comes from one config getter and is
     * replaced by a second getter when the application object's SPI() returns true.
     */
    private TextView buildOptInView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        boolean optInValue = config.PjX().me1();
        if (CalldoradoApplication.me1(context).SPI()) {
            optInValue = config.PjX().c28();
        }
        String valueStr = "OPT-IN Accepted: " + (optInValue ? "True" : "False");

        SpannableString spannable = new SpannableString(valueStr);
        // The span end of 17 is the length of "OPT-IN Accepted: ", so only the label, including
        // its trailing space, is bold.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Lists each requested permission that is both granted and has a protection level equal to
     * dangerous, each followed by ", ". For example, a granted CAMERA permission gives "Accepted
     * permissions: android.permission.CAMERA, ".
     */
    private TextView buildPermissionsView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        String prefix = "Accepted permissions: ";
        String permissionList = "";

        try {
            // GET_PERMISSIONS is needed so requestedPermissions and requestedPermissionsFlags are
            // filled in; the two arrays are read at the same index i.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // Lists only the dangerous permissions that have been granted
            for (int i = 0; i < packageInfo.requestedPermissions.length; i++) {
                if ((packageInfo.requestedPermissionsFlags[i] & PackageInfo.REQUESTED_PERMISSION_GRANTED) != 0 &&
                        context.getPackageManager().getPermissionInfo(packageInfo.requestedPermissions[i], PackageManager.GET_META_DATA).protectionLevel == PermissionInfo.PROTECTION_DANGEROUS) {
                    permissionList += packageInfo.requestedPermissions[i] + ", ";
                }
            }
        } catch (Exception e) { }

        SpannableString spannable = new SpannableString(prefix + permissionList);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, prefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;
    }

    private View buildReferralView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        // This first text is replaced a few lines below by the spanned version with the same
        // content.
        view.setText("Refferal: " + config.l8v().hYq());

        String referral = config.l8v().hYq();
        SpannableString spannable = new SpannableString("Refferal: " + referral);
        // The span end of 10 matches the length of "Refferal: ", so only the label is bold.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;
    }

    private View buildLastCallView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);

        // The stored last-call value is turned into display text by AdEventTracker.formatDate.
        String lastCallDate = AdEventTracker.formatDate(config.Uc7().C_Y());
        SpannableString spannable = new SpannableString("Last call: " + lastCallDate);
        // The span end of 11 equals the length of "Last call: ".
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Assembles one multi-line text block that follows a call through its stages: call start,
     * window started, created and destroyed, server search result, call end, then aftercall
     * started, created, rendered and first ad rendered. Each stage reads a stored timestamp by
     * key, and most add a time difference from an earlier key.
     */
    private View buildInvestigationView() {
        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);

        String callStart = "Call started: ", latestCallStart = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_LATEST_CALL_START");

        // The window-started difference is measured from the call start, while the window-created
        // difference is measured from window started, so the two show consecutive steps rather
        // than both counting from the call start.
        String wicStarted = "\nWic started: ", keyWicStarted = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_WIC_STARTED") + AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_WIC_STARTED");
        String wicCreated = "\nWic created: ", keyWicCreated = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_WIC_CREATED") + AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_WIC_STARTED", "INVESTIGATION_KEY_WIC_CREATED");
        String wicDestroyed = "\nWic destroyed: ", keyWicDestroyed = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_WIC_DESTROYED");

        String searchResult = "\n\nServer search result time: ", keyServerResultTime;
        // The stored value works as a sentinel: 0 means no search has been recorded and -1 marks a
        // local contact search. Any other value is a real time, shown as a difference from the
        // call start.
        long serverResultTime = AdEventTracker.getTimestamp(context, "INVESTIGATION_KEY_SERVER_RESULT");
        if (serverResultTime == 0) {
            keyServerResultTime = "No search made yet";
        } else if (serverResultTime == -1) {
            keyServerResultTime = "Last search was a local contact search";
        } else {
            keyServerResultTime = AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_LATEST_CALL_START", "INVESTIGATION_KEY_SERVER_RESULT");
            // When getTimeDiff returns exactly "diff = - ", the text is replaced with a message
            // saying the last search didn't finish.
            if (keyServerResultTime.equals("diff = - ")) {
                keyServerResultTime = "Last search didn't finish";
            }
        }

        String callEnd = "\n\nCall ended: ", latestCallEnd = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_LATEST_CALL_END");
        // Every aftercall stage is measured from the call end, not from the stage before it, so
        // each difference is the total delay since the call ended.
        String aftercallStarted = "\nAftercall started: ", keyAftercallStarted = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_AFTERCALL_STARTED") + AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_STARTED");
        String aftercallCreated = "\nAftercall created: ", keyAftercallCreated = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_AFTERCALL_CREATED") + AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_CREATED");
        String aftercallRendered = "\nAftercall rendered: ", keyAftercallRendered = AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_AFTERCALL_RENDERED") + AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_RENDERED");
        String aftercallAdRendered = "\nAftercall first ad rendered: ";

        ALog.INSTANCE.d(TAG, "lastTimestamps: " + config.fPA().B5D());
        // The first-ad-rendered time is shown only when this config flag is true; otherwise the
        // row reads "Ad not loaded". The flag is also logged just above.
        if (config.fPA().B5D()) {
            aftercallAdRendered += AdEventTracker.getFormattedTimestamp(context, "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED") + AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_LATEST_CALL_END", "INVESTIGATION_KEY_AFTERCALL_AD_RENDERED");
        } else {
            aftercallAdRendered += "Ad not loaded";
        }

        // No bold span is applied here, so the whole investigation block appears as plain text.
        SpannableString spannable = new SpannableString(callStart + latestCallStart + wicStarted +
                keyWicStarted + wicCreated + keyWicCreated + wicDestroyed + keyWicDestroyed +
                searchResult + keyServerResultTime + callEnd + latestCallEnd + aftercallStarted +
                keyAftercallStarted + aftercallCreated + keyAftercallCreated + aftercallRendered +
                keyAftercallRendered + aftercallAdRendered + "\n");

        view.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Formats the stored last-ad-loaded time with AdEventTracker.formatDate and writes it into the
     * shared lastAdLoadedView field, which must already exist.
     */
    private void updateLastAdLoaded() {
        String lastAdDateLoadedStr = AdEventTracker.formatDate(config.fPA().P3P());
        lastAdLoadedView.setTextColor(Color.BLACK);
        lastAdLoadedView.setText(makeBoldLabel("Last ad loaded at: ", lastAdDateLoadedStr),
                TextView.BufferType.SPANNABLE);
    }

    private TextView buildTotalAftercallsView() {
        TextView view = new TextView(context);

        // The integer counter is turned into a String by concatenating it with "" so it can be
        // passed to makeBoldLabel.
        String totalAftercalls = config.GcK().qQH() + "";

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("Total Aftercalls: ", totalAftercalls),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Writes the total-ads-loaded counter into the shared totalAdsLoadedView field, turning the
     * number into a String through concatenation.
     */
    private void updateTotalAdsLoaded() {
        String adsLoaded = config.fPA().vR7() + "";
        totalAdsLoadedView.setTextColor(Color.BLACK);
        totalAdsLoadedView.setText(makeBoldLabel("Total ads loaded: ", adsLoaded),
                TextView.BufferType.SPANNABLE);
    }

    /**
     * Shows how many aftercalls had an ad loaded, with their share of all aftercalls as a
     * percentage. For example, 3 with an ad out of 8 gives 0.375, which is formatted as "3
     * (37.5%)" in a locale that uses a dot.
     */
    private View buildAftercallsWithAdView() {

        // The percent formatter multiplies by 100 and shows at most two decimal places, dropping
        // trailing zeros, so 0.5 shows as "50%".
        NumberFormat formatter = NumberFormat.getPercentInstance();
        formatter.setMinimumFractionDigits(0);
        formatter.setMaximumFractionDigits(2);

        int totalAftercalls = config.GcK().qQH();
        int aftercallsWithAd = config.GcK().jvy();

        ALog.INSTANCE.d(TAG, "totalAcWithAdLoaded: totalAftercalls = " + totalAftercalls + ", aftercallsWithAd=" + aftercallsWithAd);

        // The cast to double keeps integer division from truncating the ratio to 0.
        String percentage = formatter.format((double) aftercallsWithAd / totalAftercalls);
        String label = aftercallsWithAd + " (" + percentage + ")";

        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("Total aftercalls with Ad loaded: ", label),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    private TextView buildCdoVersionView() {
        String value = CalldoradoApplication.me1(context).B5D();
        ALog.INSTANCE.d(TAG, "value = " + value);
        TextView view = new TextView(context);

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("CDO version: ", value),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Reads the stats SDK version from the app's manifest meta-data and returns null when the
     * package lookup fails or the key is absent. createContentView then leaves the row out.
     */
    private TextView buildStatsSdkVersionView() {
        String label = "Stats SDK version: ";
        ApplicationInfo ai;

        try {
            // GET_META_DATA is needed, because without it the metaData bundle is not filled in.
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        String value = ai.metaData.getString("com.appvestor.android.stats.VERSION");
        if (value == null) {
            return null;
        }

        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel(label, value),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Works the same way as the stats row, but reads the billing meta-data key; a null return
     * means the row is left out.
     */
    private TextView buildBillingSdkVersionView() {
        String label = "Billing SDK version: ";
        ApplicationInfo ai;

        try {
            ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        String value = ai.metaData.getString("com.appvestor.android.billing.VERSION");
        if (value == null) {
            return null;
        }

        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel(label, value),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    private TextView buildOptInVersionView() {
        TextView view;

        // The resource is looked up by name at runtime. getIdentifier returns 0 when no string
        // resource with that name exists in the app's package.
        int resId = context.getResources().getIdentifier("OPTIN_VERSION_ID", "string", context.getPackageName());

        if (resId != 0) {
            String value = context.getResources().getString(resId);
            ALog.INSTANCE.d(TAG, "value = " + value);

            view = new TextView(context);
            view.setTextColor(Color.BLACK);
            view.setText(makeBoldLabel("Opt-in version: ", value),
                    TextView.BufferType.SPANNABLE);
            return view;
        }

        // When no such resource exists, the row shows plain "No CDO optin" with no bold label.
        view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setText("No CDO optin");
        return view;
    }

    private TextView buildAdsSdkVersionView() {

        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        // The version shown is a fixed string literal, not a value read at runtime.
        view.setText(makeBoldLabel("Ads SDK version: ", "1.3.0.136-SNAPSHOT"),
                TextView.BufferType.SPANNABLE);
        return view;
    }

    /**
     * Shows how long the last config request took. A stored end time of 0 means no response was
     * recorded, and -1 means an error whose stored message is shown, falling back to "Error". Any
     * other value gives the difference between the stored start and end keys.
     */
    private TextView buildConfigWaitView() {
        String displayMessage = "Time spent waiting for config response: ";
        String timeTaken;

        long networkCommEnd = AdEventTracker.getTimestamp(context, "INVESTIGATION_KEY_NETWORK_COMM_END");

        if (networkCommEnd == 0) {
            timeTaken = "Network response was never received";
        } else if (networkCommEnd == -1) {
            timeTaken = AdEventTracker.getString(context, "INVESTIGATION_KEY_NETWORK_COMM_END_ERROR_MESSAGE", "Error");
        } else {
            timeTaken = AdEventTracker.getTimeDiff(context, "INVESTIGATION_KEY_NETWORK_COMM_START", "INVESTIGATION_KEY_NETWORK_COMM_END");
        }

        // The last network error reason is always appended, even when the request succeeded.
        timeTaken += "\n Reason for last network error: " + config.PjX().hYq();

        long lastConfigRequest = config.PjX().jex();
        // The last-request line is added only for a positive timestamp, so a value of 0 or below
        // leaves it out.
        if (lastConfigRequest > 0) {
            // The pattern has no year and uses the device's default locale, for example "03.14
            // 09:05:07".
            DateFormat dateFormat = new SimpleDateFormat("MM.dd HH:mm:ss", Locale.getDefault());
            String formattedDate = dateFormat.format(new Date(lastConfigRequest));
            timeTaken += "\n Last config request: " + formattedDate;
        }

        TextView view = new TextView(context);
        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel(displayMessage, timeTaken), TextView.BufferType.SPANNABLE);

        return view;
    }

    private TextView buildTargetSdkView() {
        TextView view = new TextView(context);
        String targetSdk = DeviceUtil.getTargetSdk(context) + "";

        String prefix = "Target SDK Version: ";
        SpannableString spannable = new SpannableString(prefix + targetSdk);
        // The span end of 20 equals the length of "Target SDK Version: ".
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        view.setTextColor(Color.BLACK);
        view.setText(spannable, TextView.BufferType.SPANNABLE);

        return view;
    }

    private TextView buildAndroidOsView() {
        String value = android.os.Build.VERSION.RELEASE;

        TextView view = new TextView(context);

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("Android OS: ", value),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * When the package lookup throws, versionName stays "" and the row shows only the label.
     */
    private TextView buildAppVersionView() {
        String versionName = "";
        String label = "App Version: ";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView view = new TextView(context);

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel(label, versionName),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    private TextView buildPackageNameView() {
        String value = context.getPackageName();

        TextView view = new TextView(context);

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("Package name: ", value),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    private TextView buildManufacturerView() {
        String value = Build.MANUFACTURER;

        TextView view = new TextView(context);

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("Device manufacturer: ", value),
                TextView.BufferType.SPANNABLE);

        return view;
    }

    /**
     * Creates the fragment with a "PAGE_NAME_KEY" argument set to "Overview", the same text
     * getTitle returns.
     */
    public static OverviewFragment newInstance() {
        Bundle b = new Bundle();
        b.putString("PAGE_NAME_KEY", "Overview");
        OverviewFragment fragment = new OverviewFragment();
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Stacks two search rows with indexes 1 and 2. Each index gets its own saved number and its
     * own button label.
     */
    private View buildSearchSection() {
        LinearLayout baseLayout = new LinearLayout(context);
        baseLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        baseLayout.setOrientation(LinearLayout.VERTICAL);

        baseLayout.addView(buildSearchRow(1));
        baseLayout.addView(buildSearchRow(2));

        return baseLayout;
    }

    /**
     * Builds one row with a phone-number field and a button. The index picks the preference key,
     * such as "searchNumber2", so each row remembers its own last searched number between visits.
     */
    private LinearLayout buildSearchRow(final int index) {
        LinearLayout rowLayout = new LinearLayout(context);
        rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        final AppCompatEditText searchField = new AppCompatEditText(context);
        // A width of 0 with weight 1 lets the field take all the width the button does not use,
        // since the button has weight 0.
        LinearLayout.LayoutParams searchParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        searchParams.setMargins(0, CustomizationUtil.dpToPx(context, 10), 0, CustomizationUtil.dpToPx(context, 10));
        searchParams.gravity = Gravity.CENTER_VERTICAL;
        searchField.setLayoutParams(searchParams);
        searchField.setPadding(CustomizationUtil.dpToPx(context, 10), 0, 0, 0);
        searchField.setInputType(InputType.TYPE_CLASS_PHONE);

        // The minus sign selects the state where focused is false, so the first color applies when
        // unfocused and the second when focused. Those two state sets cover every case.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_focused}, new int[]{android.R.attr.state_focused}
        };

        int[] colors = new int[]{
                Color.parseColor("#ADAAAA"), CalldoradoApplication.me1(context).jUF().me1()
        };

        ColorStateList myList = new ColorStateList(states, colors);
        searchField.setSupportBackgroundTintList(myList);

        searchField.setBackgroundColor(Color.parseColor("#E4E4E4"));

        // The same private "debugPref" preferences are read here to fill the field and written in
        // the click handler, so a saved number appears again when the row is rebuilt.
        final SharedPreferences prefs = context.getSharedPreferences("debugPref", Context.MODE_PRIVATE);
        String searchNumber = prefs.getString("searchNumber" + index, null);
        // A missing or empty saved value shows the hint instead of text.
        if (searchNumber != null && !searchNumber.isEmpty()) {
            searchField.setText(searchNumber);
        } else {
            searchField.setHint("Enter number to search");
        }
        rowLayout.addView(searchField);

        Button searchButton = new Button(context);
        LinearLayout.LayoutParams searchButtonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);

        searchButtonParams.setMargins(CustomizationUtil.dpToPx(context, 20), 0, CustomizationUtil.dpToPx(context, 10), 0);
        searchButton.setLayoutParams(searchButtonParams);
        searchButton.setText("SEARCH" + index);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty field ends the click early, so nothing is saved and no search runs.
                if (searchField.getText() == null || "".equals(searchField.getText().toString())) {
                    return;
                }
                // The number is saved before the search starts, so it is kept even if the search
                // itself fails. apply() writes it in the background.
                prefs.edit().putString("searchNumber" + index, searchField.getText() + "").apply();
                // The search uses the host activity from getActivity() and the field's text as the
                // phone number.
                Calldorado.search(getActivity(), new CDOPhoneNumber(searchField.getText() + ""));
            }
        });
        rowLayout.addView(searchButton);

        return rowLayout;
    }

    /**
     * Joins the label and value and makes only the label bold, since the span runs from 0 to
     * label.length(). For example, "Android OS: " plus "14" makes the first 12 characters bold.
     */
    public SpannableString makeBoldLabel(String label, String value) {
        String valueStr = label + value;

        SpannableString spannable = new SpannableString(valueStr);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, label.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    private TextView buildUmlautVersionView() {
        TextView view = new TextView(context);

        // The value shown comes from the ThirdPartyApi singleton's status call.
        String value = ThirdPartyApi.INSTANCE.getThirdPartyStatus();

        view.setTextColor(Color.BLACK);
        view.setText(makeBoldLabel("Umlaut Version: ", value),
                TextView.BufferType.SPANNABLE);

        return view;
    }
}
