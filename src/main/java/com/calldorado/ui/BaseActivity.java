/*
 * Tracks whether the activity is in the foreground and whether it is started, and offers helpers
 * that read the power and keyguard state. onCreate must run before these helpers because it
 * fetches the PowerManager and KeyguardManager they use. onResume sets both state flags, onPause
 * clears the foreground flag, and onStop clears the active flag. It also reads an interstitial
 * retry limit from the ad config, can relaunch the app's launcher activity, and shows a translated
 * waiting toast.
 */
package com.calldorado.ui;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;

import unnamed.LocalizedStrings;

public class BaseActivity extends AppCompatActivity {
	private static final String TAG = "BaseActivity";
	protected static final String SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY = "SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY";



	private int tryAgainCounter = 0;

	/**
	 * Upper bound on interstitial attempts, read once in onCreate from the ad config.
	 */
	private int maxTries;
	private final long TRY_INTERVAL = 1000;

	/**
	 * True from onCreate/onResume until onPause; isScreenActive stays true until onStop.
	 */
	protected boolean isScreenInForeground = false;
	protected boolean isScreenActive = false;
	private PowerManager powerManager;
	private KeyguardManager keyguardManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
					
				maxTries = CalldoradoApplication.getInstance(this).getConfigs().getAdConfig().getInterstitialMaxTries();
		
				isScreenInForeground = true;
				isScreenActive = true;

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Uses the KeyguardManager fetched in onCreate, so it must not be called before onCreate.
	 */
	protected boolean isKeyguardOn() {
		return keyguardManager.isKeyguardLocked();
	}

	protected boolean isDeviceInteractive() {
		boolean isInteractive;

		// PowerManager.isInteractive exists only from API 20; older devices fall back to
		// isScreenOn.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			isInteractive = powerManager.isInteractive();
		} else {
			//noinspection deprecation
			isInteractive = powerManager.isScreenOn();
		}

		return isInteractive;
	}

	protected boolean isDeviceInteractiveNoKeyguard() {

		// True only when the screen is interactive and the keyguard is not locked.
		return isDeviceInteractive() && !isKeyguardOn();
	}

	/**
	 * Checks the keyguard restricted input mode, falling back to the interactive state.
	 * @return True if the keyguard restricts input, otherwise whether the device is not interactive
	 */
	protected boolean isDeviceLockedDeprecated() {
		KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		boolean inKeyguardRestrictedInputMode = km.inKeyguardRestrictedInputMode();

		ClogLogger.logDebug(TAG, "inKeyguardRestrictedInputMode = " + inKeyguardRestrictedInputMode);

		// When input is not restricted, this returns whether the screen is off, so an awake, unlocked
		// device yields false.
		return inKeyguardRestrictedInputMode ? true : !isDeviceInteractive();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isScreenActive = true;
		isScreenInForeground = true;

	}

	public class UserPresentReceiver extends BroadcastReceiver {

		private final String TAG = UserPresentReceiver.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {



		}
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

	protected void startLauncherActivity() {
		PackageManager pm = getPackageManager();
		Intent intent = null;
		try {
			// getLaunchIntentForPackage returns null when the package has no launcher activity.
			// Throwing here jumps to the catch and leaves intent null, so the warning branch below
			// runs.
			intent = pm.getLaunchIntentForPackage(getPackageName());
			if (intent == null) {
				throw new PackageManager.NameNotFoundException();
			}
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// CLEAR_TOP reuses a running instance of the launcher activity and finishes the
			// activities above it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (intent != null) {
			startActivity(intent);
		} else {
			ClogLogger.logWarn(TAG, "startLauncherActivity is null");
		}
	}

	protected void showWaitingToast() {
		// The toast text comes from LocalizedStrings for this context, not from Android string
		// resources.
		LocalizedStrings.Base localizedStrings = LocalizedStrings.getInstance(this);

		Toast.makeText(this, localizedStrings.waitingToast, Toast.LENGTH_SHORT).show();
	}
}
