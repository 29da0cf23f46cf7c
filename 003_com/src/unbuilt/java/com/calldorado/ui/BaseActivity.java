/*
 * Tracks whether the activity is in the foreground or started, and offers helpers that ask the
 * platform whether the screen is on and locked, plus a way to start the app's launch activity.
 * onCreate and onResume set both flags to true. onPause clears isScreenInForeground and onStop
 * clears isScreenActive. The lock helpers use the PowerManager and KeyguardManager fetched in
 * onCreate, so they must not be called before onCreate.
 */
package com.calldorado.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.PowerManager;

import androidx.appcompat.app.AppCompatActivity;

import com.appvestor.logging.sdk.ALog;

public class BaseActivity extends AppCompatActivity {
	private static final String TAG = "BaseActivity";
	private PowerManager powerManager;
	private KeyguardManager keyguardManager;
	protected static final String SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY = "SAVED_INSTANCE_ENTER_INTERSTITIAL_KEY";

	/**
	 * True from onResume (or onCreate) until the next onPause.
	 */
	protected boolean isScreenInForeground = false;
	/**
	 * Stays true while the activity is paused but still started, and turns false at onStop;
	 * onStart is not overridden, so after a restart it stays false until onResume.
	 */
	protected boolean isScreenActive = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isScreenInForeground = true;
		isScreenActive = true;
		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected boolean isKeyguardOn() {
		return keyguardManager.isKeyguardLocked();
	}

	protected boolean isDeviceInteractive() {
		return powerManager.isInteractive();
	}

	/**
	 * True only when the screen is on and no keyguard is locked; for example, a screen that is on
	 * while the lock screen is showing gives false.
	 */
	protected boolean isDeviceInteractiveNoKeyguard(){
		if(isDeviceInteractive() && !isKeyguardOn()) return true;
		return false;
	}

	/**
	 * Checks if we are in keyguard restricted input mode.
	 *
	 * @return true when in keyguard restricted input mode, otherwise whether the device is not interactive
	 */
	protected boolean isDeviceLockedDeprecated() {
		KeyguardManager myKM = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
		boolean inKeyguardRestrictedInputMode = myKM.inKeyguardRestrictedInputMode();
		ALog.INSTANCE.d(TAG, "inKeyguardRestrictedInputMode = " + inKeyguardRestrictedInputMode);
		if(inKeyguardRestrictedInputMode) return true;
		else return !isDeviceInteractive();
	}





	@Override
	protected void onResume() {
		super.onResume();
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
	 * Starts this package's launch activity with FLAG_ACTIVITY_CLEAR_TOP, so an existing instance
	 * of it in the task is reused and the activities above it are closed. If no launch intent
	 * exists, nothing is started and only a warning is logged.
	 */
	protected void startLauncherActivity() {
		PackageManager pm = getPackageManager();
		Intent launchIntent = null;
		try {
			launchIntent = pm.getLaunchIntentForPackage(getPackageName());
			if (launchIntent == null) {
				// Throwing sends a missing intent through the same catch as any other failure;
				// launchIntent is still null afterwards, so the check below skips startActivity.
				throw new PackageManager.NameNotFoundException();
			}
			launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (launchIntent != null) {
			startActivity(launchIntent);
		} else {
			ALog.INSTANCE.w(TAG, "startLauncherActivity is null");
		}
	}




	public class UserPresentReceiver extends android.content.BroadcastReceiver {
		private final String TAG = UserPresentReceiver.class.getSimpleName();

		@Override
		public void onReceive(Context context, Intent intent) {

		}

	}

}
