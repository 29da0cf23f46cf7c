/*
 * Base activity that looks after interstitial ads and the state of the device screen. onCreate
 * reads the retry limit, caches the power and keyguard services and registers a receiver that
 * passes unlock events to a listener; onDestroy unregisters it. TimeoutRunnable in the same
 * package reads and writes the retry and load-state fields directly, and showInterstitial2 uses
 * them to choose between showing the loaded ad over a loading layout or hiding that layout.
 */
package com.calldorado.android.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.Logger2;
import com.calldorado.android.ad.interstitial.InterstitialListener;
import com.calldorado.android.ad.interstitial.InterstitialManager;
import com.calldorado.android.ad.interstitial.InterstitialSerialLoader;

public class BaseActivity extends AppCompatActivity {
    static final String TAG2 = BaseActivity.class.getSimpleName();
    /**
     * Read from the client config in onCreate; TimeoutRunnable stops rescheduling once retryCount
     * reaches it.
     */
    int maxRetries;
    /**
     * Raised by one on each reschedule in TimeoutRunnable, never reset here.
     */
    int retryCount = 0;
    private final long timeoutMs = 1000;
    protected boolean interstitialLoaded = false;
    /**
     * Set by TimeoutRunnable when retries run out; after that showInterstitial2 does nothing.
     */
    protected boolean interstitialFailed = false;
    /**
     * Assigned by subclasses and may be null, so each use in this class checks it first.
     */
    protected LinearLayout loadingLayout;
    protected boolean resumed = false;
    protected boolean pending = false;
    private PowerManager powerManager;
    private KeyguardManager keyguardManager;

    public class UserPresentReceiver extends BroadcastReceiver {

        private final String TAG = UserPresentReceiver.class.getSimpleName();

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter also delivers ACTION_SCREEN_ON, but only ACTION_USER_PRESENT (the device
            // unlocked) reaches the listener.
            if (intent.getAction() != null && Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                Logger2.d(TAG, "onReceive: ACTION_USER_PRESENT");
                if (userPresentListener != null) {
                    userPresentListener.onUserPresent();
                }
            }
        }
    }

    public interface UserPresentListener {
        void onUserPresent();
    }

    private UserPresentReceiver userPresentReceiver = new UserPresentReceiver();
    private UserPresentListener userPresentListener;

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops forwarding.
     */
    public final void setUserPresentListener(UserPresentListener listener) {
        userPresentListener = listener;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        maxRetries = CalldoradoApplication.getInstance(this).getClientConfig().getMaxInterstitialRetries();
        resumed = true;
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);

        // Registered here and unregistered in onDestroy, so the pair covers the activity's whole
        // lifetime.
        IntentFilter intentFilterUserPresent = new IntentFilter(Intent.ACTION_USER_PRESENT);
        intentFilterUserPresent.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(userPresentReceiver, intentFilterUserPresent);
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(userPresentReceiver);
        super.onDestroy();
    }

    protected final void showInterstitial2(String prepend) {
        // Returns before touching the layout, so a layout that is already visible stays as it is
        // while loading goes on.
        if (!interstitialLoaded) {
            Logger2.i(TAG2, "Enter interstitial still loading, skipping onResume try");
            return;
        }
        InterstitialSerialLoader loader = InterstitialManager.getInstance(this).getLoaderRegistry().getLoader(prepend);
        // With no loader, no current ad, or an ad already shown, the layout is hidden, so the user
        // isn't left behind a loading screen with nothing on the way.
        if (loader == null || loader.getCurrentAd() == null || loader.getCurrentAd().isShown()) {
            Logger2.w(TAG2, "Interstitial already shown or not ready!");
            if (loadingLayout != null) {
                loadingLayout.setVisibility(View.GONE);
            }
            return;
        }

        if (interstitialFailed) {
            Logger2.w(TAG2, "Interstitial already failed, skipping onResume tries");

            return;
        }
        Logger2.d(TAG2, "Setting interstitial loading layout visible");
        // Show the loading layout; the interstitial shows on top of it
        if (loadingLayout != null) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        final InterstitialSerialLoader isl = loader;
        // The Handler posts to the calling thread's looper, so the layout is drawn first and the
        // ad is tried about 500 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isl != null) {
                    // Without a result there is nothing to show, so the else branch only hides the
                    // layout.
                    if (isl.hasResult()) {
                        Logger2.d(TAG2, " isl has a result");

                        // The listener has to be set before show(), otherwise onAdClosed would
                        // never hide the layout.
                        isl.setInterstitialListener(new InterstitialListener() {
                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdFailed(int errorCode) {

                            }

                            @Override
                            public void onAdClosed() {
                                Logger2.d(TAG2, "onAdClosed removing layout");
                                // As soon as the interstitial has been closed we remove
                                // the loading layout
                                if (loadingLayout != null) {
                                    loadingLayout.setVisibility(View.GONE);
                                }

                            }
                        });
                        isl.show();
                    } else {
                        Logger2.d(TAG2, " isl has no result, removing layout");
                        if (loadingLayout != null) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                    }
                    Logger2.d(TAG2, " isl " + isl.toString());
                } else {
                    Logger2.d(TAG2, "InterstitialSerialLoader is null, not showing anything new");
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                }
            }
        }, 500);
    }


    protected final boolean isKeyguardLocked() {
        return keyguardManager.isKeyguardLocked();
    }

    protected final boolean isScreenOn() {
        final boolean screenOn;
        // KITKAT_WATCH is API 20, where isInteractive replaced isScreenOn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            screenOn = powerManager.isInteractive();
        } else {
            screenOn = powerManager.isScreenOn();
        }
        return screenOn;
    }

    /**
     * True only when the screen is interactive and no keyguard is locked; for example, screen on
     * at the lock screen gives true and true, so the result is false.
     */
    protected final boolean isScreenInteractiveAndUnlocked() {
        final boolean interactive;
        final boolean keyguardLocked;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            interactive = powerManager.isInteractive();
        } else {
            interactive = powerManager.isScreenOn();
        }
        keyguardLocked = keyguardManager.isKeyguardLocked();
        return interactive && !keyguardLocked;
    }

    /**
     * Restricted input mode alone makes it true; otherwise the result is whether the screen is on.
     * Screen off and locked gives true, screen on and unlocked gives true, and only screen off
     * with no keyguard gives false.
     */
    protected final boolean isKeyguardRestrictedOrInteractive() {
        KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        boolean restrictedOrInteractive = myKM.inKeyguardRestrictedInputMode();
        Logger2.d(TAG2, "inKeyguardRestrictedInputMode = " + restrictedOrInteractive);
        if (!restrictedOrInteractive) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                restrictedOrInteractive = powerManager.isInteractive();
            } else {
                restrictedOrInteractive = powerManager.isScreenOn();
            }
        }
        return restrictedOrInteractive;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so code running during the pause already sees the activity
        // as not resumed.
        resumed = false;
        super.onPause();
    }

    protected final void startLauncherActivity() {
        PackageManager pm = getPackageManager();
        Intent i = null;
        try {
            i = pm.getLaunchIntentForPackage(getPackageName());
            // Throwing here sends a missing launch intent down the same catch path as any other
            // failure, leaving i null.
            if (i == null) {
                throw new PackageManager.NameNotFoundException();
            }
            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // CLEAR_TOP clears any activities stacked above an existing launcher instance instead
            // of starting a second copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (i != null) {
            startActivity(i);
        } else {
            Logger2.w(TAG2, "startLauncherActivity is null");
        }
    }
}
