package com.calldorado.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.CalldoradoApplication;

import com.calldorado.log.ClogLogger;
// PARKED(blocking:Interstitial) import unnamed.InterstitialManager;
// PARKED(blocking:Interstitial) import unnamed.InterstitialSerialLoader;
import unnamed.LocalizedStrings;

/**
 * Base activity whose main purpose is interstitial logic.
 */
public class BaseActivity extends AppCompatActivity {
    static final String TAG = "BaseActivity";

    //instance save keys
    protected static final String SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY =
            "SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY";
    protected static final String SAVED_INSTANCE_AD_LOADED_KEY = "SAVED_INSTANCE_AD_LOADED_KEY";
    protected static final String SAVED_INSTANCE_AD_RESULT_SET_KEY =
            "SAVED_INSTANCE_AD_RESULT_SET_KEY";
    /**
     * Read from config in onCreate; it bounds how many times the timeout check reschedules itself.
     */
    private int maxTries;
    private int tryAgainCounter = 0; //a counter to check how many times we try again
    private final long TRY_INTERVAL = 1000L; //ms wait time until a new timeout handler is called.

    protected boolean enterInterstitialIsLoaded = false;
    protected boolean interstitialTimeout = false;

    //interstitial
    protected LinearLayout interstitialLoadLayout;

    protected boolean isScreenInForeground = false;
    protected boolean isScreenActive = false;
    protected boolean haveShownEnterInterstitial = false;

    private PowerManager powerManager;
    private KeyguardManager keyguardManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // PARKED(blocking:ConfigManager) maxTries = CalldoradoApplication.getInstance(this).getConfigManager().getConfig().getMaxTries();
        isScreenInForeground = true;
        isScreenActive = true;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
    }

    /**
     * Removes the loadscreen after some time if it's still there
     */
    protected void startInterstitialTimeoutHandler() {
        final CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(BaseActivity.this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Once timed out, any pending check stops without reposting.
                if (interstitialTimeout) {
                    ClogLogger.logDebug(TAG, "interstitial timed out");
                    return;
                }
                ClogLogger.logDebug(TAG, "Loaded = " + enterInterstitialIsLoaded);
                if (!enterInterstitialIsLoaded && tryAgainCounter < maxTries) {
                    //Try again
                    tryAgainCounter++;
                    startInterstitialTimeoutHandler();
                    ClogLogger.logDebug(TAG, "Not loaded. Trying again as the " + tryAgainCounter + " time out of " + maxTries);
                } else {
                    if (!enterInterstitialIsLoaded) {
                        // Counts the timeout in stats and sets interstitialTimeout, which also
                        // blocks the resume tries. interstitialLoadLayout must be set before this
                        // point.
                        // PARKED(blocking:ConfigManager) calldoradoApplication.getConfigManager().getStats().setTimeoutCount(calldoradoApplication.getConfigManager().getStats().getTimeoutCount() + 1);
                        interstitialLoadLayout.setVisibility(View.GONE);
                        interstitialTimeout = true;
                        ClogLogger.logWarn(TAG, "Interstitial timed out, removing loadscreen");
                    } else {
                        ClogLogger.logDebug(TAG, "Interstitial loaded");
                    }
                }
            }
        }, TRY_INTERVAL);
    }


    /**
     * Shows the zone's interstitial again only when the enter interstitial has loaded, the loader
     * has a current interstitial not yet shown, and no timeout happened. The loading layout is
     * shown, and the show attempt runs 500 ms later. Only the not-ready case hides the layout; the
     * other early returns leave it as it is.
     */
    protected void interstitialTryAgainAfterResume(String zone) {
        if (!enterInterstitialIsLoaded) {
            ClogLogger.logInfo(TAG, "Enter interstitial still loading, skipping onResume try");
            return;
        }
        // PARKED(blocking:Interstitial) final InterstitialSerialLoader interstitial = InterstitialManager.getInstance(this)
                // PARKED(blocking:Interstitial) .getLoaders().getLoader(zone);

        // PARKED(blocking:Interstitial) if (interstitial != null && interstitial.getCurrentInterstitial() != null && !interstitial.getCurrentInterstitial().isShown()) {

            // PARKED(blocking:Interstitial) if (interstitialTimeout) {
                // PARKED(blocking:Interstitial) ClogLogger.logWarn(TAG, "Interstitial already failed, skipping onResume tries");
                // PARKED(blocking:Interstitial) return;
            // PARKED(blocking:Interstitial) }

            // PARKED(blocking:Interstitial) ClogLogger.logDebug(TAG, "Setting interstitial loading layout visible");
            // PARKED(blocking:Interstitial) if (interstitialLoadLayout != null) {
                // PARKED(blocking:Interstitial) interstitialLoadLayout.setVisibility(View.VISIBLE);
            // PARKED(blocking:Interstitial) }
            // PARKED(blocking:Interstitial) new Handler().postDelayed(new InterstitialLoadRunnable(this, interstitial), 500);
        // PARKED(blocking:Interstitial) } else {
            // PARKED(blocking:Interstitial) ClogLogger.logWarn(TAG, "Interstitial already shown or not ready!");
            // PARKED(blocking:Interstitial) if (interstitialLoadLayout != null) {
                // PARKED(blocking:Interstitial) interstitialLoadLayout.setVisibility(View.GONE);
            // PARKED(blocking:Interstitial) }
        // PARKED(blocking:Interstitial) }
    }

    /**
     * keyguardManager and powerManager are set in onCreate, so these helpers need onCreate to have
     * run.
     */
    protected boolean isKeyguardOn() {
        return keyguardManager.isKeyguardLocked();
    }

    protected boolean isDeviceInteractive() {
        // isInteractive exists from API 20; older versions fall back to isScreenOn.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
            return powerManager.isInteractive();
        }
        return powerManager.isScreenOn();
    }

    protected boolean isDeviceInteractiveNoKeyguard() {
        return this.isDeviceInteractive() && !this.isKeyguardOn();
    }

    /**
     * True while keyguard input restriction is on; otherwise returns whether the device is not
     * interactive.
     */
    protected boolean isDeviceLockedDeprecated() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        final boolean inKeyguardRestrictedInputMode = km.inKeyguardRestrictedInputMode();
        ClogLogger.logDebug(TAG, "inKeyguardRestrictedInputMode = " +
                inKeyguardRestrictedInputMode);
        if (inKeyguardRestrictedInputMode)
            return true;
        //it is not locked, but it may still be interactive
        return !this.isDeviceInteractive();
    }

    public class UserPresentReceiver extends BroadcastReceiver {

        private final String TAG = UserPresentReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isScreenInForeground follows resume/pause, and isScreenActive follows resume/stop.
        isScreenActive = true;
        isScreenInForeground = true;
    }

    @Override
    protected void onPause() {
        isScreenInForeground = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isScreenActive = false;
        super.onStop();
    }

    /**
     * Opens this app's launch activity with CLEAR_TOP. With no launch intent, only a warning is
     * logged.
     */
    protected void startLauncherActivity() {
        Intent intent = null;
        PackageManager manager = getPackageManager();
        try {
            intent = manager.getLaunchIntentForPackage(getPackageName());
            if (intent == null) {
                // Thrown only to reach the catch; intent stays null, so startActivity is skipped.
                throw new PackageManager.NameNotFoundException();
            }
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (intent != null) startActivity(intent);
        else ClogLogger.logWarn(TAG, "startLauncherActivity is null");
    }

    /**
     * Shows a Toast with the waitingToast string.
     */
    protected void showWaitingToast() {
        LocalizedStrings.Base localizedStrings = LocalizedStrings.getInstance(this);

        Toast.makeText(this, localizedStrings.waitingToast, Toast.LENGTH_SHORT).show();
    }
}
