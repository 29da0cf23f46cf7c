/*
 * Hosts an opt-in screen: a web view loads a bundled HTML page, chosen by region, SDK presence and
 * EEA mode, and exposes an object built from this activity to page script. A loading overlay shows
 * progress until the page first reaches 100%, when shown-events are broadcast. Permission results
 * are stored as one digit per permission in a shared-preferences string (0 granted, 1 denied, 2
 * never ask), passed back to the page through permissionCallback and broadcast as stats. The flow
 * ends through a back press, which declines the EULA, or through handlePermissionsAndFinish, and
 * both report a permission result to the permission handler.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.Calldorado;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.Logger;
import com.calldorado.util.ThirdPartyLibraries;
import com.calldorado.util.ViewUtils;
import com.calldorado.util.PermissionUtils;

import java.util.ArrayList;
import java.util.Locale;

public class DynamicOptIn extends Activity {

    private static final String LOG_TAG = DynamicOptIn.class.getSimpleName();
    /**
     * Configuration from the application instance; it holds the opt-in timings and the visible and
     * skipped flags written here.
     */
    private ClientConfig config;
    /**
     * Asset URL of the page. It is fixed in onCreate and reloaded unchanged by onTryAgain.
     */
    private String cdoUrl;
    /**
     * Package-visible so that DialogResponseRunnable can run page script on it. It stays null
     * until onCreate finds it.
     */
    WebView webView;

    /**
     * Limits the work done at 100% progress to the first time; it is never reset, so later reloads
     * do not repeat it.
     */
    private boolean pageLoaded = false;
    /**
     * Back presses within backBlockMillis of startTime are ignored. Both start at 0, so now minus
     * 0 is never below 0, and back is not blocked until the setters are called.
     */
    private int backBlockMillis = 0;
    private long startTime = 0L;

    private LinearLayout loadingLayout, tryAgainLayout;
    private TextView progressText;
    /**
     * Ordinal of the opt-in source enum taken from the intent; it stays 0 when there is no intent.
     */
    private int origin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstance) {
        super.onCreate(savedInstance);

        config = CalldoradoApplication.getInstance(this).getClientConfig();
        ThirdPartyLibraries.hasCuebiqSdk = ViewUtils.isClassAvailable("com.cuebiq.cuebiqsdk.CuebiqSDK");
        // The creation time is logged as its difference from the stored opt-in start time, which
        // gives the delay in milliseconds.
        config.setOptinCreatedTime(System.currentTimeMillis());
        Logger.debug("timing", "optin create activity " + (config.getOptinCreatedTime() - config.getOptinStartTime()));

        if (getIntent() != null) {
            // If the extra is missing, the value falls back to the APP_OPEN ordinal.
            origin = getIntent().getIntExtra("origin", Calldorado.OptinSource.APP_OPEN.ordinal());
            Logger.debug(LOG_TAG, "Started from " + getIntent().getStringExtra("from"));
        }

        // Default page. Both replacements below swap only the file name index.html.
        cdoUrl = "file:///android_asset/optin16-cdo50/index.html";

        if (ViewUtils.isUserInUsa(getApplicationContext()) && ThirdPartyLibraries.hasCuebiqSdk) {
            Logger.debug(LOG_TAG, "onCreate: CU Html");
            cdoUrl = cdoUrl.replace("index.html", "index_usa_organic.html");
        }

        // Order matters: once the USA branch renames the file to index_usa_organic.html, that name
        // no longer contains index.html, so this replace changes nothing. A USA user with the SDK
        // therefore gets the USA page even when EEA mode is on.
        if (CalldoradoApplication.getInstance(this).isEeaEnabled()) {
            cdoUrl = cdoUrl.replace("index.html", "index_eea.html");
        }
        Logger.debug(LOG_TAG, "cdoUrl = " + cdoUrl);
        FrameLayout layout = (FrameLayout) View.inflate(this, R.layout.cdo_activity_dynamic_optin, null);

        loadingLayout = layout.findViewById(R.id.activity_dynamic_optin_loading_ll);
        tryAgainLayout = layout.findViewById(R.id.activity_dynamic_optin_tryagain_ll);
        progressText = layout.findViewById(R.id.spinner_progress_tv);

        // Any exception while wiring the web view finishes the activity. setContentView after the
        // catch still runs.
        try {
            webView = layout.findViewById(R.id.activity_dynamic_optin_wv);
            webView.loadUrl(cdoUrl);
            // A background color of 0 is fully transparent, so the layout behind the web view
            // shows through.
            webView.setBackgroundColor(0);
            webView.setVerticalScrollBarEnabled(false);
            webView.setHorizontalScrollBarEnabled(false);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            // Page script reaches this activity's bridge object under the name Android.
            webView.addJavascriptInterface(new OptInJavascriptInterface(this), "Android");

            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView webView, int newProgress) {
                    // Hides both overlays, marks the opt-in visible, broadcasts optin_web_shown
                    // and records the load time, only on the first 100% in this activity.
                    if (newProgress == 100 && !pageLoaded) {
                        tryAgainLayout.setVisibility(View.GONE);
                        loadingLayout.setVisibility(View.GONE);
                        pageLoaded = true;
                        config.setOptinVisible(true);

                        StatsReceiver.broadcastStats(DynamicOptIn.this, "optin_web_shown", null);

                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DynamicOptIn.this);
                        // The flag is kept in default shared preferences, so first_optin_web_shown
                        // is sent once until app data is cleared, not once per activity.
                        if (!sharedPreferences.getBoolean("firstTimeOptinEventAlreadySent", false)) {
                            StatsReceiver.broadcastStats(DynamicOptIn.this, "first_optin_web_shown", null);
                            sharedPreferences.edit().putBoolean("firstTimeOptinEventAlreadySent", true).apply();
                        }

                        config.setWebPageLoadedTime(System.currentTimeMillis());
                        Logger.debug("timing", "web page loaded " + (config.getWebPageLoadedTime() - config.getOptinStartTime()));
                    }
                    // The text updates on every callback, including after the page has loaded.
                    progressText.setText(newProgress + "%");
                }
            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Errors are only shown as a long toast; the overlays and pageLoaded are left
                    // unchanged.
                    String text = "Webview errorcode=" + errorCode + ", error message=" + description;
                    Toast.makeText(DynamicOptIn.this, text, Toast.LENGTH_LONG).show();
                }
            });
            // The loading overlay stays visible until progress first reaches 100.
            loadingLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        setContentView(layout);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Clears the visible flag that was set at 100% progress while the activity is no longer on
        // screen.
        config.setOptinVisible(false);
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        // Example: with startTime 1000 and backBlockMillis 3000, a press at 2500 gives 1500 < 3000
        // and is ignored; a press at 4000 gives 3000, which is not less, and goes through.
        if (System.currentTimeMillis() - startTime < backBlockMillis) {
            Logger.debug(LOG_TAG, "Back blocked!");
        } else {
            // Back counts as declining the EULA. Only the third argument differs, following the
            // EEA setting.
            if (CalldoradoApplication.getInstance(this).isEeaEnabled()) {
                ViewUtils.setEulaAccepted(DynamicOptIn.this, false, true);
            } else {
                ViewUtils.setEulaAccepted(DynamicOptIn.this, false, false);
            }

            // Marks the opt-in as skipped and reports empty permission arrays before the activity
            // closes.
            CalldoradoApplication.getInstance(DynamicOptIn.this).getClientConfig().setOptinSkipped(true);
            StatsReceiver.broadcastStats(DynamicOptIn.this, "optin_web_click_back", null);
            CalldoradoPermissionHandler.sendCallback(this, new String[0], new int[0]);
            super.onBackPressed();
        }
    }

    /**
     * Passes both arrays through unchanged when both are given. If either is null, it builds
     * results from the current grant state of a fixed list instead.
     */
    public static void sendCallBack2(Context context, String[] permissions, int[] grantResults) {
        Logger.debug(LOG_TAG, "sendCallBack()");

        if (permissions == null || grantResults == null) {
            ArrayList<String> fullPermissionList = new ArrayList<>();

            // Base list: phone state, contacts and coarse location. The overlay settings action is
            // added when required, and the call log on API 28 and above, since O_MR1 is 27.
            fullPermissionList.add(android.Manifest.permission.READ_PHONE_STATE);
            fullPermissionList.add(android.Manifest.permission.READ_CONTACTS);
            fullPermissionList.add(android.Manifest.permission.ACCESS_COARSE_LOCATION);

            if (ViewUtils.isOverlayPermissionRequired(context)) {
                fullPermissionList.add(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            }
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
                fullPermissionList.add(Manifest.permission.READ_CALL_LOG);
            }
            PermissionUtils.filterPermissions(fullPermissionList);

            // The arrays are sized after filtering, so they match whatever list the filter leaves.
            String[] requestedPermissions = new String[fullPermissionList.size()];
            int[] requestedPermissionsResults = new int[fullPermissionList.size()];

            Logger.debug(LOG_TAG, "fullPermissionList.size() = " + fullPermissionList.size());
            for (int i = 0; i < fullPermissionList.size(); i++) {

                switch (fullPermissionList.get(i)) {
                    // The overlay entry is a settings action, not a runtime permission, so it is
                    // checked with canDrawOverlays instead of a permission grant.
                    case Settings.ACTION_MANAGE_OVERLAY_PERMISSION:
                        Logger.debug(LOG_TAG, "case: android.settings.action.MANAGE_OVERLAY_PERMISSION");
                        requestedPermissions[i] = fullPermissionList.get(i);
                        if (PermissionUtils.canDrawOverlays(context)) {
                            requestedPermissionsResults[i] = PackageManager.PERMISSION_GRANTED;
                        } else {
                            // 1 stands for not granted, the same code the status string uses for
                            // denied.
                            requestedPermissionsResults[i] = 1;
                        }
                        break;
                    default:
                        Logger.debug(LOG_TAG, "case: " + fullPermissionList.get(i));
                        requestedPermissions[i] = fullPermissionList.get(i);
                        if (PermissionUtils.isPermissionGranted(context, fullPermissionList.get(i))) {
                            requestedPermissionsResults[i] = PackageManager.PERMISSION_GRANTED;
                        } else {
                            requestedPermissionsResults[i] = 1;
                        }
                        break;
                }
            }
            CalldoradoPermissionHandler.sendCallback(context, requestedPermissions, requestedPermissionsResults);
        } else {
            CalldoradoPermissionHandler.sendCallback(context, permissions, grantResults);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 0 is processed. The loop indexes permissions by the length of
        // grantResults, so it relies on the two arrays matching, as the platform delivers them.
        // ANSWER_PHONE_CALLS is never stored.
        if (requestCode == 0) {
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // Don't want to save this one.
                    if (Manifest.permission.ANSWER_PHONE_CALLS.equals(permissions[i])) {
                    } else if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        updatePermissionStatusString(permissions[i], 0);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {

                        // shouldShowRequestPermissionRationale is false both before a first
                        // request and after never-ask-again. When it is false,
                        // wasPermissionRequestedBefore separates the two: never requested stores
                        // 1, and requested before stores 2.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            // We should ask for this permission next time
                            updatePermissionStatusString(permissions[i], 1);
                        } else {
                            // "Don't ask again" checked
                            if (!ViewUtils.wasPermissionRequestedBefore(getApplicationContext(), permissions[i])) {
                                updatePermissionStatusString(permissions[i], 1);
                            } else {
                                updatePermissionStatusString(permissions[i], 2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces one digit at the permission's index. Example: stored 000, index 1, status 2 gives 0
     * + 2 + 0 = 020; the last index skips the tail. An index of -1, or one past the end, leaves
     * the string alone and sends no page callback.
     */
    private void updatePermissionStatusString(String permission, int status) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The default is three zeros, so three slots exist until a longer string is stored.
        String permissionDeniedDoNotAskAgainStatus = sharedPreferences.getString("permissionDeniedDoNotAskAgainStatus", "000");

        int permissionIndex = CalldoradoPermissionHandler.getPermissionIndex(permission);
        if (permissionIndex != -1 && permissionIndex < permissionDeniedDoNotAskAgainStatus.length()) {
            String updatedStatus = permissionDeniedDoNotAskAgainStatus.substring(0, permissionIndex) + status;

            if (permissionIndex < permissionDeniedDoNotAskAgainStatus.length() - 1) {
                updatedStatus += permissionDeniedDoNotAskAgainStatus.substring(permissionIndex + 1);
            }

            // The page is told before the write; commit then writes synchronously.
            notifyPermissionCallback(permission, status);
            sharedPreferences.edit().putString("permissionDeniedDoNotAskAgainStatus", updatedStatus).commit();
            broadcastPermissionStats(permission, status);
        }

        // On API 28 and above the call log status also goes to its own key and is broadcast here,
        // independent of the index check above.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals(Manifest.permission.READ_CALL_LOG)) {
            sharedPreferences.edit().putString("newCallLogPermissionStatus", String.valueOf(status)).commit();
            broadcastPermissionStats(permission, status);
        }

        // Any coarse-location result, granted or not, triggers onPermissionsUpdated on the helper
        // obtained from the application.
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            Logger.debug(LOG_TAG, "updatePermissionStatusString: cuebiq updated");
            CalldoradoApplication.getInstance(getApplicationContext()).getCuebiqHelper().onPermissionsUpdated();
        }
    }

    /**
     * Builds an event name as prefix + kind + outcome; for example, READ_PHONE_STATE with status 1
     * gives optin_web_phone_deny. A permission matching no check sends only optin_web_, and a
     * status outside 0 to 2 appends the text null.
     */
    private void broadcastPermissionStats(String permission, int status) {
        String action = "optin_web_";
        if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
            action += "phone_" + (status == 0 ? "accept" : status == 1 ? "deny" : status == 2 ? "neverask" : null);
        }
        if (permission.equals(Manifest.permission.WRITE_CONTACTS)) {
            action += "contacts_" + (status == 0 ? "accept" : status == 1 ? "deny" : status == 2 ? "neverask" : null);
        }
        if (permission.equals(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            action += "location_" + (status == 0 ? "accept" : status == 1 ? "deny" : status == 2 ? "neverask" : null);
        }
        if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
            action += "calllog_" + (status == 0 ? "accept" : status == 1 ? "deny" : status == 2 ? "neverask" : null);
        }
        if (permission.equals("Manifest.permission.SYSTEM_ALERT_WINDOW")) {
            action += "overlay_" + (status == 0 ? "accept" : status == 1 ? "deny" : status == 2 ? "neverask" : null);
        }
        StatsReceiver.broadcastStats(DynamicOptIn.this, action, "");
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void notifyPermissionCallback(String permission, int status) {
        String javascript = "permissionCallback('" + permission + "', '" + status + "')";
        webView.evaluateJavascript(javascript, null);
    }

    /**
     * Builds the query for the page: language, API level, target SDK, SDK version, the new-user
     * flag and, when the window can be measured, the width and usable height.
     */
    public final String getDeviceInfo() {
        Logger.debug(LOG_TAG, "getDeviceInfo");
        // Keeps the first two letters of the part before the first underscore; for example, en_US
        // gives en.
        String language = Locale.getDefault().toString().split("_")[0].substring(0, 2);

        String sdkInt = Build.VERSION.SDK_INT + "";
        String targetSdk = ViewUtils.getTargetSdkVersion(DynamicOptIn.this) + "";

        String query = "lang=" + language + "&sdkInt=" + sdkInt + "&targetSdk=" + targetSdk + "&cdoVersion=" + CalldoradoApplication.getInstance(this).getSdkVersion() + "&newUser=" + CalldoradoApplication.getInstance(this).getClientConfig().isNewUser();

        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            // The top of the visible frame is taken as the status bar height. For example, a
            // metrics height of 1920 with top 63 gives height=1857.
            int statusBarHeight = rectangle.top;

            query += "&width=" + metrics.widthPixels + "&height=" + (metrics.heightPixels - statusBarHeight);

        } catch (Exception e) {
            e.printStackTrace();

        }
        return query;
    }

    public final boolean isUserInUSA() {
        Logger.debug(LOG_TAG, "isUserInUSA: userInUSA starts");
        // Same region check that onCreate uses to choose the page.
        return ViewUtils.isUserInUsa(getApplicationContext());
    }

    public static boolean hasCuebiqSdkClass() {
        Logger.debug(LOG_TAG, "hasCuebiqSDKClass: starts");
        // Returns the flag cached in onCreate rather than checking for the class again.
        return ThirdPartyLibraries.hasCuebiqSdk;
    }

    /**
     * Compared against System.currentTimeMillis in onBackPressed, so the caller must pass a time
     * from that clock.
     */
    public final void setStartTime(long time) {
        this.startTime = time;
    }

    public final void setBackBlockMillis(int millis) {
        this.backBlockMillis = millis;
    }

    public final void handlePermissionsAndFinish() {
        // finish only schedules the close, so every step below still runs in this call.
        finish();

        // When partial opt-in is supported and permissions have not been handled yet, the skipped
        // flag set elsewhere in this flow is cleared.
        if (ViewUtils.supportsPartialOptIn(this)
                && !CalldoradoPermissionHandler.permissionsWereHandled(this)) {

            config.setOptinSkipped(false);
        }

        if (CalldoradoPermissionHandler.shouldRequestPermissions(this)) {
            ViewUtils.startPermissionRequest(DynamicOptIn.this, LOG_TAG);
        }

        // Either let the handler process the permissions or report the current state directly
        if (ViewUtils.isOverlayPermissionRequired(this)) {
            // In overlay mode, READ_PHONE_STATE alone decides the hand-off; otherwise
            // PermissionCheck decides. Both hand-off paths pass true to the handler.
            int readPhoneState = getApplicationContext().checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE);
            if (readPhoneState == PackageManager.PERMISSION_GRANTED) {
                CalldoradoPermissionHandler.handlePermissions(DynamicOptIn.this, true);
            } else {
                Logger.debug(LOG_TAG, "sending callback11");
                DynamicOptIn.sendCallBack2(getApplicationContext(), null, null);
            }
        } else if (PermissionCheck.hasRequiredPermissions(this)) {
            CalldoradoPermissionHandler.handlePermissions(DynamicOptIn.this, true);
        } else {
            Logger.debug(LOG_TAG, "sending callback12");
            DynamicOptIn.sendCallBack2(getApplicationContext(), null, null);
        }
    }

    // Eula is accepted/denied
    public final void onOptInAccepted(boolean accepted) {
        // This local shadows the field but is read through the same getter; the new-user check
        // below uses the field through this.config.
        ClientConfig config = CalldoradoApplication.getInstance(DynamicOptIn.this).getClientConfig();

        // The third argument is always true here, whereas onBackPressed passes the EEA setting.
        ViewUtils.setEulaAccepted(DynamicOptIn.this, accepted, true);

        if (accepted) {
            String string = null;

            // Maps the source ordinal to an event. An unmatched origin sends no source event but
            // still sends the install or update event.
            if (origin == Calldorado.OptinSource.APP_OPEN.ordinal()) {
                string = "eula_accepted_from_app_open";
            } else if (origin == Calldorado.OptinSource.RE_OPTIN_DIALOG.ordinal()) {
                string = "eula_accepted_from_dialog";
            } else if (origin == Calldorado.OptinSource.RE_OPTIN_NOTIFICATION.ordinal()) {
                string = "eula_accepted_from_notification";
            } else if (origin == Calldorado.OptinSource.SETTINGS.ordinal()) {
                string = "eula_accepted_from_settings";
            }
            if (string != null) {
                StatsReceiver.broadcastStats(DynamicOptIn.this, string, "uitest");
            }

            if (this.config.isNewUser()) {
                StatsReceiver.broadcastStats(DynamicOptIn.this, "eula_accepted_after_install", "uitest");
            } else {
                StatsReceiver.broadcastStats(DynamicOptIn.this, "eula_accepted_after_update", "uitest");
            }
        }

        // These three lines only log the EEA state; nothing is changed.
        Logger.debug(LOG_TAG, "isCountryInEEA " + ViewUtils.isCountryInEea(DynamicOptIn.this));
        Logger.debug(LOG_TAG, "isEEAModeEnabled " + ViewUtils.isEeaModeEnabled(DynamicOptIn.this));
        Logger.debug(LOG_TAG, "isEEATermsAccepted " + config.isEeaTermsAccepted());
    }

    public void onTryAgain(View view) {
        // Shows the loading overlay again and reloads cdoUrl, but only with a network; without
        // one, only a short toast appears.
        if (ViewUtils.isNetworkAvailable(this)) {
            loadingLayout.setVisibility(View.VISIBLE);
            tryAgainLayout.setVisibility(View.GONE);
            webView.loadUrl(cdoUrl);
        } else {
            Toast.makeText(this, "No network available", Toast.LENGTH_SHORT).show();
        }
    }
}
