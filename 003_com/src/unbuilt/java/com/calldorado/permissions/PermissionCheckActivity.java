/*
 * Runs a near-invisible activity that asks for the runtime permissions passed in the launching
 * intent, then may offer the draw-over-apps (overlay) permission and an auto-start dialog, and
 * reports the outcome through CalldoradoPermissionHandler.sendCallback. onCreate filters the list
 * with checkPermissions, then either requests the runtime permissions or goes straight to the
 * overlay dialog. onRequestPermissionsResult and onActivityResult record each result as 0
 * (granted), 1 (denied) or 2 (denied with no rationale) in the parallel permissionNames and
 * permissionStatus arrays and in the persisted permissionStatusString. Results flow into
 * finishActivity, which chains to the auto-start dialog when shouldAskForAutoRun is set and
 * otherwise sends one callback, guarded by callbackSent, before finishing. Lifecycle callbacks
 * also call finishActivity, so the flags waitingForOverlayResult, autoStartInProgress and
 * handleSms decide whether leaving the screen ends the flow.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;
import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.UpgradeUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AutoStartHelper;
import unnamed.PermissionUtil;

public class PermissionCheckActivity extends BaseActivity
{
	private static final String TAG = "PermissionCheckActivity";

	// Request code of the current permission or overlay request
	//
	private static int overlayRequestCode = 0;
	/**
	 * Supplies getNotGrantedPermissions, which checkPermissions uses to filter the requested list;
	 * a null result from it ends the activity at once.
	 */
	private PermissionObject permissionChecker = new PermissionObject();
	/**
	 * Permissions still to ask for, plus their related permissions; checkPermissions makes
	 * permissionsMissingList point at this same list object, so removals in the result handlers
	 * shrink both.
	 */
	private ArrayList<String> permissionsToRequest;
	/**
	 * List passed in the intent; the position of each permission here is also the character index
	 * of its status digit in permissionStatusString.
	 */
	ArrayList<String> calldoradoPermissions;
	private ArrayList<String> permissionsMissingList = new ArrayList<>();
	private Dialog overlayDialog;
	/**
	 * willIncludeCalldoPermissions defaults to true and gates both persisting
	 * permissionStatusString and offering the overlay dialog after runtime results; fromSearch set
	 * to true also skips that overlay dialog.
	 */
	private boolean fromSearch, willIncludeCalldoPermissions;
	/**
	 * Parallel to permissionNames: slot i holds the result code for the name in slot i, sized to
	 * the missing list and grown by one when the overlay result needs a free slot.
	 */
	private int[] permissionStatus;
	private String[] permissionNames;
	/**
	 * One digit per entry of calldoradoPermissions, loaded from preferences with default "000" and
	 * written back by saveStatusAndFinish and after runtime results.
	 */
	private String fromSource, permissionStatusString;
	/**
	 * Stats events queued by recordSmsStatus; finishActivity dispatches them only when it sends
	 * the callback, then clears the list so each is sent once.
	 */
	private List<String> pendingSmsEvents = new ArrayList<>();

	/**
	 * callbackSent keeps finishActivity, which several lifecycle methods call, from reporting
	 * twice; handleSms marks a launch for the SMS reply flow, in which denied results are not
	 * recorded and finishActivity finishes without a callback.
	 */
	private boolean callbackSent = false, handleSms = false, shouldFinishEarly = false;
	/**
	 * Uses the same 0/1/2 codes as permissionStatus and is stored in the WIC config when a
	 * SEND_SMS result arrives; it stays -1 until then.
	 */
	private int smsPermissionState = -1;
	private boolean smsReplySent = false;
	private String smsPermissionValue = null;
	/**
	 * Makes the next finishActivity call show the auto-start dialog instead of finishing.
	 */
	private boolean shouldAskForAutoRun;
	/**
	 * While set, finishActivity does nothing, so the flow waits for the auto-start dialog or its
	 * screen to report back.
	 */
	private boolean autoStartInProgress = false;

	//Overlay permission
	//
	private int overlayPermissionIndex = 0;
	/**
	 * Makes the overlay dialog's back-key handler act only on the first press.
	 */
	private boolean backPressedOnOverlay = false;


	/**
	 * Polls every 200 ms, at most 100 times (about 20 seconds), for the overlay permission while
	 * the settings screen is open; if it is granted before the limit and polling was not stopped,
	 * it relaunches this activity with CLEAR_TOP and SINGLE_TOP so the existing instance comes
	 * back to the front. onResume and onActivityResult stop it by clearing overlayCheckRunning.
	 */
	Thread overlayPollThread = new Thread()
	{
		@Override
		public void run()
		{
			int overlayCheckCounter = 0;
			while (!Settings.canDrawOverlays(PermissionCheckActivity.this) && overlayCheckRunning && overlayCheckCounter < 100)
			{
				try
				{
					overlayCheckCounter++;              // wait for max 20 seconds
					ALog.INSTANCE.d(TAG, "run: still no permission");
					Thread.sleep(200);
				} catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			try
			{
				// The counter test tells a grant apart from a timeout: after 100 failed checks the
				// loop leaves the counter at 100 and nothing is launched.
				if (overlayCheckRunning && overlayCheckCounter < 100) {
					Intent intent = new Intent(PermissionCheckActivity.this, PermissionCheckActivity.class);
					intent.putExtra("from_overlay", true);
					int flag = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
					intent.addFlags(flag);
					PermissionCheckActivity.this.startActivity(intent);
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	};
	/**
	 * Grant status at start for each entry of permissionsToRequest, by position; it is filled in
	 * checkPermissions and logged.
	 */
	private ArrayList<Boolean> isPermissionGrantedList;
	/**
	 * Set while the overlay settings screen is open so that onStop, which fires when that screen
	 * covers this one, does not end the flow.
	 */
	private boolean waitingForOverlayResult = false;
	private boolean overlayCheckRunning = true;


	/**
	 * Collects the permissions that still need user interaction and finishes when none are missing.
	 */
	private void checkPermissions(ArrayList<String> permissions)
	{

		// Get permissions that are not granted yet
		permissionsToRequest = permissionChecker.getNotGrantedPermissions(this, permissions);
		// A null list ends the flow at once through finishActivity, before related permissions are
		// added or the result arrays exist.
		if (permissionsToRequest == null)
		{
			finishActivity();
			return;
		}

		// Related permissions are appended before the arrays below are sized, so the name and
		// status arrays have slots for them too.
		PermissionUtil.addRelatedPermissions(permissionsToRequest);

		ALog.INSTANCE.d(TAG, "permissionsNeedUserInteractionList: " + permissionsToRequest);

		isPermissionGrantedList = new ArrayList<>();
		// record the initial grant status of every permission after adding related permissions
		//
		for (int i = 0; i < permissionsToRequest.size(); i++)
		{
			isPermissionGrantedList.add(i, PermissionObject.isPermissionGranted(this, (String) permissionsToRequest.get(i)));
		}

		ALog.INSTANCE.d(TAG, "initialStatusList: " + isPermissionGrantedList);

		// An alias, not a copy: from here on permissionsMissingList and permissionsToRequest are
		// the same list.
		permissionsMissingList = permissionsToRequest;
		if (permissionsToRequest != null)
		{
			// The result arrays start with one empty slot per missing permission; the result
			// handlers fill slots by the position of the permission in the request.
			permissionNames = new String[permissionsMissingList.size()];
			permissionStatus = new int[permissionsMissingList.size()];
		}

		ALog.INSTANCE.d(TAG, " permissionsMissingList size: " + permissionsMissingList.size());
		// An empty list finishes the flow unless the SMS flow is active.
		if (permissionsMissingList == null || permissionsMissingList.size() == 0 && !handleSms)
		{
			finishActivity();
		}
	}

	/**
	 * Records one result in two places: the digit of permissionStatusString at the permission's
	 * position in calldoradoPermissions, and slot permissionIndex of the name and status arrays.
	 * For example, with "000", a permission at index 1 and status 2, the string becomes "0" + "2"
	 * + "0" = "020"; at the last index no tail is appended, and an index past the string's end
	 * leaves it unchanged.
	 */
	private void updatePermissionStatus(String permission, int status, int permissionIndex)
	{
		// CDP permission
		//
		ALog.INSTANCE.d(TAG, "updatePermissionStatusString()  permission = " + permission + ",      permissionIndex = " + permissionIndex + ",    cdpPermisions.size() = " + calldoradoPermissions.size());
		if (calldoradoPermissions != null && calldoradoPermissions.contains(permission))
		{
			int index = calldoradoPermissions.indexOf(permission);
			if (index < permissionStatusString.length())
			{
				String tempString = permissionStatusString.substring(0, index) + status;
				if (index < permissionStatusString.length() - 1)
				{
					// Keep the rest of the string after the index
					//
					tempString += permissionStatusString.substring(index + 1);
				}
				ALog.INSTANCE.e(TAG, "updatePermissionStatusString:    tempString = " + tempString + ",    permission = " + permission + ",      status = " + status);
				permissionStatusString = tempString;
				// SMS stats events are queued only when the permission is in calldoradoPermissions
				// and its digit was actually written.
				recordSmsStatus(permission, status);
			}
		}

		ALog.INSTANCE.d(TAG, "permissionNames.length = " + permissionNames.length + ",       permissionToRequest = " + Arrays.toString(permissionsToRequest.toArray()));

		// The index guard keeps a request result from writing past arrays that were sized before
		// the request.
		if (permissionsToRequest.contains(permission) && permissionIndex < permissionNames.length)
		{
			permissionNames[permissionIndex] = permission;
			permissionStatus[permissionIndex] = status;

			ALog.INSTANCE.d(TAG, "***permissionNames: " + Arrays.deepToString(permissionNames));
		}

		// The READ_CALL_LOG status is also kept on its own in preferences, as text such as "2".
		if (permission.equals(Manifest.permission.READ_CALL_LOG))
		{
			PreferenceManager.getDefaultSharedPreferences(this)
					.edit()
					.putString("newCallLogPermissionStatus", status + "")
					.apply();
			return;
		}
	}
	/**
	 * Queues a stats event for a SEND_SMS result, mapping 0, 1 and 2 to accept, deny and
	 * never-ask-again; other codes, other permissions and a configured SMS permission value of "a"
	 * queue nothing.
	 */
	private void recordSmsStatus(String permission, int status)
	{
		if (permission.equals(Manifest.permission.SEND_SMS))
		{
			final Configs configs = CalldoradoApplication.getInstance(this).getConfigs();
			smsPermissionValue = configs.getWicConfig().getSmsPermissionValue();
			switch (status)
			{
				case 0:
				{
					if (!smsPermissionValue.equals("a"))
					{
						pendingSmsEvents.add("wic_sms_permission_accept");
					}
					return;
				}
				case 1:
				{
					if (!smsPermissionValue.equals("a"))
					{
						pendingSmsEvents.add("wic_sms_permission_deny");
					}
					return;
				}
				case 2:
				{
					if (!smsPermissionValue.equals("a"))
					{
						pendingSmsEvents.add("wic_sms_permission_neveraskagain");
					}
					return;
				}
				default:
				{
					return;
				}
			}
		}
	}

	/**
	 * Common exit of the flow. While auto start is pending it shows that dialog instead, and while
	 * the auto-start dialog or screen is open it does nothing. In the SMS flow it finishes once,
	 * guarded by smsReplySent, without a callback; otherwise it clears the running flag, sends the
	 * compacted results (or an empty result when no arrays exist), dispatches queued SMS events
	 * and finishes.
	 */
	private void finishActivity()
	{
		if (shouldAskForAutoRun)
		{
			ALog.INSTANCE.d(TAG, "Now need to ask for user auto start permission.");
			handleAutoStartPermission();
		}
		else if (!autoStartInProgress)
		{
			ALog.INSTANCE.d(TAG, "finishActivity permissionNames = " + Arrays.toString(permissionNames) + ",       permissionStatus = " + Arrays.toString(permissionStatus));
			final Configs configs = CalldoradoApplication.getInstance(this).getConfigs();
			if (handleSms)
			{
				if (!smsReplySent)
				{
					ALog.INSTANCE.d(TAG, "Closing permissionCheckActivity and starting Aftercall after sending a sms reply");
					smsReplySent = true;
					finish();
				}
			}
			else if (!callbackSent)
			{
				configs.getPermissionsConfig().setPermissionActivityRunning(false);
				if (permissionNames != null)
				{
					sendPermissionResults();
				}
				else
				{
					ALog.INSTANCE.d(TAG, "sending callback1");

					// Report an empty result
					CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.finishActivity()");
				}
				if (!pendingSmsEvents.isEmpty())
				{
					pendingSmsEvents.forEach((eventName) -> CalldoradoStats.dispatchCDOEvent(this, eventName));
					pendingSmsEvents.clear();
				}
				callbackSent = true;
			}
			// In the SMS flow finish() was already called on the first pass, so it is not repeated
			// here.
			if (!handleSms)
			{
				finish();
			}
		}
	}

	/**
	 * Calling this while a dialog already exists dismisses that dialog instead of building a new
	 * one. When PermissionsUtil.shouldRequestOverlay says no, the flow ends through
	 * finishActivity.
	 */
	private void showOverlayPermissionDialog()
	{
		if (overlayDialog == null)
		{
			ALog.INSTANCE.d(TAG, "requesting overlay permission");

			if (PermissionsUtil.shouldRequestOverlay(this))
			{
				overlayDialog = PermissionsUtil.getOverlayDialog(this, new CustomizationUtil.MaterialDialogListener()
				{
					@Override
					public void onButtonYes(Dialog dialog)
					{
						// The settings screen is opened before the dialog is dismissed; its result
						// comes back to onActivityResult under the request code set in
						// openOverlaySettings.
						openOverlaySettings();
						dialog.dismiss();

						if (CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().isOverlayNeverAsk()) {
							CalldoradoStats.dispatchCDOEvent(PermissionCheckActivity.this, "overlay_permission_neverask");
							if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
								CalldoradoStats.dispatchCDOEvent(PermissionCheckActivity.this, "overlay_permission_neverask_campaign");
							}
						}
					}

					@Override
					public void onButtonNo(Dialog dialog)
					{
						// The denial is stored in the WIC config first; then the flow either moves
						// to the auto-start dialog or reports the current results and finishes
						// directly, without going through finishActivity.
						CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setOverlayDenied(true);
						CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setOverlayAllowed(false);

						if (shouldAskForAutoRun)
						{
							overlayDialog.dismiss();
							handleAutoStartPermission();
						}
						else
						{
							if (permissionNames != null)
							{
								sendPermissionResults();
							}
							else
							{
								ALog.INSTANCE.d(TAG, "sending callback2");
								// Report an empty result
								CalldoradoPermissionHandler.sendCallback(PermissionCheckActivity.this, new String[]{}, new int[]{}, "perm.onButtonNo()");
							}
							finish();
						}
						CalldoradoStats.dispatchCDOEvent(PermissionCheckActivity.this, "overlay_permission_deny");
						if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
							CalldoradoStats.dispatchCDOEvent(PermissionCheckActivity.this, "overlay_permission_deny_campaign");
						}

						// The pending flag is cleared on every deny path, including after finish()
						// has been called.
						CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getPermissionsConfig().setOverlayRequestPending(false);
					}
				});

				if (!isFinishing() && overlayDialog != null && !overlayDialog.isShowing())
				{
					if (UpgradeUtil.isNewUser(this) && CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isFirstOverlayRequest()) {
						CalldoradoStats.dispatchCDOEvent(this, "first_overlay_permission_shown");
					}

					overlayDialog.show();
				}

				// Not cancelable, so the only ways out are the two buttons and the back key
				// handled below.
				overlayDialog.setCancelable(false);

				// Back is handled once: it compacts and sends the results the same way
				// sendPermissionResults does and marks callbackSent first so finishActivity does
				// not report again. Every key event is consumed by returning true.
				overlayDialog.setOnKeyListener(
						(arg0, keyCode, event) -> {
							if ((keyCode == KeyEvent.KEYCODE_BACK) && !backPressedOnOverlay)
							{
								backPressedOnOverlay = true;
								callbackSent = true;

								ArrayList<Integer> indexList = new ArrayList<>();

								for (int i = 0; i < permissionNames.length; i++)
								{
									if (permissionNames[i] != null && !permissionNames[i].isEmpty())
									{
										indexList.add(i);
									}
								}
								String[] tempPermissionNameList = new String[indexList.size()];
								int[] tempPermissionStatusList = new int[indexList.size()];

								if (indexList.size() > 0)
								{
									for (int i = 0; i < indexList.size(); i++)
									{
										tempPermissionNameList[i] = permissionNames[indexList.get(i)];
										tempPermissionStatusList[i] = (int) permissionStatus[indexList.get(i)];

									}
								}

								CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setOverlayDenied(true);
								CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setOverlayAllowed(false);

								if (shouldAskForAutoRun)
								{
									overlayDialog.dismiss();
									handleAutoStartPermission();
								}
								else
								{
									ALog.INSTANCE.d(TAG, "sending callback4");
									CalldoradoPermissionHandler.sendCallback(this, tempPermissionNameList, tempPermissionStatusList, "perm.onKey()");

									finish();
								}
								CalldoradoStats.dispatchCDOEvent(this, "overlay_permission_deny");
								if (!CampaignUtil.isOrganicUser(this)) {
									CalldoradoStats.dispatchCDOEvent(this, "overlay_permission_deny_campaign");
								}

								CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setOverlayRequestPending(false);
							}

							return true;
						});
			}
			else
			{
				finishActivity();
			}
		}
		else
		{
			overlayDialog.dismiss();
		}
	}

	/**
	 * Compacts the parallel arrays by dropping slots whose name is null or empty, keeping their
	 * order. For example, names [null, READ_CALL_LOG, null] with statuses [0, 2, 0] are sent as
	 * [READ_CALL_LOG] and [2]; when every slot is empty an empty result is sent.
	 */
	private void sendPermissionResults()
	{
		// Set first so that a later finishActivity call does not send a second callback.
		callbackSent = true;
		ArrayList<Integer> indexList = new ArrayList<>();

		for (int i = 0; i < permissionNames.length; i++)
		{
			if (permissionNames[i] != null && !permissionNames[i].isEmpty())
			{
				indexList.add(i);
			}
		}

		ALog.INSTANCE.d(TAG, "permissionNames.length = " + permissionNames.length + ",     indexList.size() = " + indexList.size());

		String[] tempPermissionNameList = new String[indexList.size()];
		int[] tempPermissionStatusList = new int[indexList.size()];

		if (indexList.size() > 0)
		{
			for (int i = 0; i < indexList.size(); i++)
			{
				tempPermissionNameList[i] = permissionNames[indexList.get(i)];
				tempPermissionStatusList[i] = (int) permissionStatus[indexList.get(i)];

			}
			ALog.INSTANCE.d(TAG, "sending callback6");

			CalldoradoPermissionHandler.sendCallback(this, tempPermissionNameList, tempPermissionStatusList, "perm.sendCallback() 1");
		}
		else
		{
			ALog.INSTANCE.d(TAG, "sending callback7");

			// Report an empty result
			CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.sendCallback() 2");
		}
	}

	/**
	 * Synchronized and guarded by autoStartInProgress so a second call while the step is in
	 * progress does nothing. Clearing shouldAskForAutoRun keeps finishActivity from coming back
	 * here, and autoStartInProgress keeps it from finishing while the dialog or its screen is
	 * open. With no dialog available, an empty callback is sent and the activity finishes at once.
	 */
	private synchronized void handleAutoStartPermission()
	{
		ALog.INSTANCE.d(TAG, "handleAutoStartPermission ");
		final AutoStartHelper autoStartHelper = AutoStartHelper.getInstance(this);
		if (!autoStartInProgress)
		{
			shouldAskForAutoRun = false;
			autoStartInProgress = true;
			final Dialog dialog = autoStartHelper.createAutoStartDialog(this);
			if (dialog != null)
			{
				dialog.setOnKeyListener(
						(arg0, keyCode, event) -> {
							// Back dismisses the dialog and ends the flow with an empty callback;
							// all other keys are swallowed.
							if ((keyCode == KeyEvent.KEYCODE_BACK))
							{
								dialog.dismiss();
								autoStartInProgress = false;
								sendAutoRunCallbackAndFinish();
							}

							return true;
						});
				dialog.show();
			}
			else
			{
				sendAutoRunCallbackAndFinish();
			}
		}
	}

	private void dismissOverlayDialog()
	{
		if (overlayDialog != null && overlayDialog.isShowing())
		{
			overlayDialog.dismiss();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// So that the activity doesn't show up, but still can request permissions
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
		LinearLayout ll = new LinearLayout(this);
		ll.setBackgroundColor(Color.WHITE);
		ll.setLayoutParams(params);
		setContentView(ll);

		fromSearch = getIntent().getBooleanExtra("fromSearch", false);
		fromSource = getIntent().getStringExtra("from");
		// Defaults to true when the extra is absent.
		willIncludeCalldoPermissions = getIntent().getBooleanExtra("willIncludeCalldoPermissions", true);
		shouldAskForAutoRun = getIntent().getBooleanExtra("shouldAskForAutoRun", false);

		// An auto-start-only launch skips the permission checks: finishActivity shows the
		// auto-start dialog when shouldAskForAutoRun is also set, and otherwise sends an empty
		// result because permissionNames is still null.
		if (getIntent().getBooleanExtra("shouldOnlyAskForAutoRun", false))
		{
			finishActivity();
			return;
		}

		ALog.INSTANCE.d(TAG, "onCreate() shouldAskForAutorun: " + shouldAskForAutoRun);

		calldoradoPermissions = (ArrayList<String>) getIntent().getSerializableExtra("calldoradoPermissions");
		ArrayList<String> askAgainPermissionList = (ArrayList<String>) getIntent().getSerializableExtra("askAgainPermissionList");


		// The default "000" gives one digit each for a three-entry list; updatePermissionStatus
		// ignores positions beyond the string's length.
		permissionStatusString = PreferenceManager.getDefaultSharedPreferences(this).getString("permissionDeniedDoNotAskAgainStatus", "000");

		// Find the permissions that are still missing
		//

		checkPermissions(calldoradoPermissions);

		handleSms = getIntent().getBooleanExtra("handleSms", false);

		if (handleSms)
		{
			smsPermissionValue = CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getSmsPermissionValue();
			ALog.INSTANCE.d(TAG, "PermissionCheckActivity started from WIC sms functionality");
			// The first entry of calldoradoPermissions is taken as the SMS permission. If the user
			// chose not to be asked again and it is still not granted, it is dropped from
			// calldoradoPermissions; if it is already granted, the activity finishes at once
			// without a callback.
			if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("smsPermissionDeniedDoNotAskAgain", false) && !PermissionObject.isPermissionGranted(this, calldoradoPermissions.get(0)))
			{
				ALog.INSTANCE.d(TAG, "may not ask for sms permission again. Using the 10 second delay of aftercall to grant time to send the sms manually");
				calldoradoPermissions.remove(0);
			}
			else
			{
				if (PermissionObject.isPermissionGranted(this, calldoradoPermissions.get(0)))
				{
					shouldFinishEarly = true;
				}
			}
		}
		if (shouldFinishEarly)
		{
			finish();
			return;
		}
		// A non-empty askAgainPermissionList starts the runtime request; without it the flow goes
		// straight to the overlay dialog.
		if (askAgainPermissionList != null && !askAgainPermissionList.isEmpty())
		{
			requestMissingPermissions();
		}
		else
		{
			showOverlayPermissionDialog();
		}
	}


	/**
	 * Handles the result of the overlay permission settings screen and of the auto start screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Returning from any screen ends the wait, so a later onStop may end the flow again; the
		// poll thread is stopped because the result has arrived.
		waitingForOverlayResult = false;

		if (overlayPollThread.isAlive()) {

			ALog.INSTANCE.d(TAG, "onActivityResult: ALIVE");
			overlayCheckRunning = false;
		}

		ALog.INSTANCE.d(TAG, "onActivityResult.     requestcode = " + requestCode + ",       resultcode = " + resultCode);

		// This request code comes back from the auto-start screen; its result ends the flow with
		// an empty callback.
		if (requestCode == 154366743)
		{
			autoStartInProgress = false;
			sendAutoRunCallbackAndFinish();
		} else if (requestCode == overlayRequestCode) {

			ALog.INSTANCE.d(TAG, "feedback from overlay permission");

			// openOverlaySettings set overlayRequestCode to the missing list size plus 56, so this
			// is size minus 1, the last index of permissionsMissingList at launch; for example, 3
			// missing permissions give code 59 and index 2.
			int overlayIndex = overlayRequestCode - 57;

			if (permissionsMissingList == null)
			{
				finishActivity();
			}

			ALog.INSTANCE.d(TAG, "permissionNames.length() = " + permissionNames.length);


			// The overlay result is reported under the settings action name, in the slot recorded
			// by onRequestPermissionsResult (0 by default), or in a new last slot when that slot
			// already holds another permission.
			if (permissionNames[overlayPermissionIndex] != null && !permissionNames[overlayPermissionIndex].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
			{
				overlayPermissionIndex = permissionNames.length;
				permissionNames = Arrays.copyOf(permissionNames, overlayPermissionIndex + 1);
				permissionStatus = Arrays.copyOf(permissionStatus, overlayPermissionIndex + 1);
			}
			permissionNames[overlayPermissionIndex] = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;

			ALog.INSTANCE.d(TAG, "SecurityChecker.canDrawWic() ? " + PermissionUtil.hasOverlayPermission(this));

			// Denied: status 1 and the WIC denied flag are set and finishActivity runs; the code
			// after this branch still runs as well, and callbackSent and autoStartInProgress keep
			// the second finishActivity call from repeating its work.
			if (!PermissionUtil.hasOverlayPermission(this))
			{
				CalldoradoStats.dispatchCDOEvent(this, "overlay_permission_deny");
				if (!CampaignUtil.isOrganicUser(this)) {
					CalldoradoStats.dispatchCDOEvent(this, "overlay_permission_deny_campaign");
				}

				permissionStatus[overlayPermissionIndex] = 1;
				ALog.INSTANCE.d(TAG, "Overlay permission denied");
				CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setOverlayDenied(true);
				finishActivity();
			}
			else
			{
				CalldoradoStats.dispatchCDOEvent(this, "overlay_permission_accept");
				if (!CampaignUtil.isOrganicUser(this)) {
					CalldoradoStats.dispatchCDOEvent(this, "overlay_permission_accept_campaign");
				}
				if (UpgradeUtil.isNewUser(this) && CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isFirstOverlayRequest()) {
					CalldoradoStats.dispatchCDOEvent(this, "first_overlay_permission_accept", true);
				}

				// Granted: status 0 is written and the overlay entry is removed from the missing
				// list at overlayIndex when that index is in range.
				permissionStatus[overlayPermissionIndex] = 0;

				ALog.INSTANCE.d(TAG, "Overlay permission granted");

				// update permission lists
				if (permissionsMissingList != null)
				{

					if (permissionsMissingList != null && permissionsMissingList.size() > overlayIndex && overlayIndex >= 0)
					{
						permissionsMissingList.remove(overlayIndex);
					}

					ALog.INSTANCE.d(TAG, "overlay.feedback.     permissionsMissingList.size() = " + permissionsMissingList.size());
				}

			}

			CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setOverlayRequestPending(false);
			PermissionsUtil.updateSettings(this, new SettingFlag(1));
			saveStatusAndFinish();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty result array is ignored, leaving every list and flag as it was.
		if (grantResults == null || grantResults.length == 0)
		{
			return;
		}

		final Configs configs = CalldoradoApplication.getInstance(this).getConfigs();
		ALog.INSTANCE.d(TAG, "onRequestPermissionResult.  requestCode = " + requestCode + ",         permissions = " + Arrays.toString(permissions) + ",        grantResults = " + Arrays.toString(grantResults));

		// How many permissions have already been removed, used to know which list item to delete
		//
		int alreadyGrantedCounter = 0;

		// Index of the current permission
		//
		int i = 0;

		// Only results for the code set by requestMissingPermissions are processed here; other
		// codes only update settings at the end.
		if (requestCode == overlayRequestCode)
		{
			while (i < grantResults.length)
			{
				// With request code 57 this is i minus the entries already removed, the current
				// position of permissions[i] in the shrinking missing list, which was requested in
				// the same order. For example, three grants on [A, B, C] delete at 0, 0 and 0,
				// leaving the list empty.
				int deleteAtIndex = overlayRequestCode - 57 + i - alreadyGrantedCounter;
				if (grantResults[i] == PackageManager.PERMISSION_GRANTED && !permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
				{
					ALog.INSTANCE.d(TAG, "granted: " + permissions[i] + ",    i = " + i);

					switch (permissions[i])
					{
						// A granted SEND_SMS ends the activity at once: later entries are not
						// processed, the status string is not saved here and settings are not
						// updated.
						case Manifest.permission.SEND_SMS:
						{
							smsPermissionState = 0;
							configs.getWicConfig().setSmsPermissionState(smsPermissionState);
							recordSmsStatus(permissions[i], 0);
							finish();
							return;
						}
						case Manifest.permission.READ_CALL_LOG:
						case Manifest.permission.ACCESS_COARSE_LOCATION:
						case Manifest.permission.WRITE_CONTACTS:
						{
							break;
						}
						case Manifest.permission.READ_PHONE_STATE:
						{
							IntentUtil.sendFirebaseEventIfPossible(this, "cdo_phone_accepted", "phone permission accepted in cdo");
							break;
						}
						default:
						{
							ALog.INSTANCE.d(TAG, " Stats not sent for unknown permission -perm granted");
						}
					}


					if (permissionsMissingList != null)
					{
						ALog.INSTANCE.d(TAG, "removing permission: " + permissions[i] + " from missing permissions list," + "     permissionsMissing.size() = " + permissionsMissingList.size() + ",    selectedPosition = " + deleteAtIndex);

						// The size check keeps the removal in range; the status is written to slot
						// i, the position of this permission in the request.
						if (permissionsMissingList.size() > deleteAtIndex)
						{
							updatePermissionStatus(permissions[i], 0, i);
							permissionsMissingList.remove(deleteAtIndex);

							// Increment this only when really deleted
							//
							alreadyGrantedCounter++;
						}
					}
				}
				else if (grantResults[i] == PackageManager.PERMISSION_DENIED && !permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
				{
					ALog.INSTANCE.d(TAG, "denied: " + permissions[i] + ",    i = " + i);

					switch (permissions[i])
					{
						case Manifest.permission.SEND_SMS:
						{
							ALog.INSTANCE.d(TAG, "SEND_SMS permission rejected by user.");
							// A denial for which a rationale may still be shown counts as 1,
							// otherwise 2, the never-ask-again case.
							if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
							{
								smsPermissionState = 1;
								recordSmsStatus(permissions[i], 1);
							}
							else
							{
								smsPermissionState = 2;
								recordSmsStatus(permissions[i], 2);
							}
							configs.getWicConfig().setSmsPermissionState(smsPermissionState);
							break;
						}
						case Manifest.permission.ACCESS_COARSE_LOCATION:
						{
							ALog.INSTANCE.d(TAG, "updatePermissionStatusString:");
							break;
						}
						case Manifest.permission.READ_PHONE_STATE:
						{
							break;
						}
						default:
						{
							break;
						}
					}

					ALog.INSTANCE.d(TAG, "handleSms = " + handleSms);
					// In the SMS flow denied permissions are neither recorded nor removed from the
					// missing list.
					if (!handleSms)
					{
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]))
						{
							updatePermissionStatus(permissions[i], 1, i);
						}
						else
						{
							updatePermissionStatus(permissions[i], 2, i);
						}
						if (permissionsMissingList != null)
						{
							ALog.INSTANCE.d(TAG, "removing permission: " + permissions[i] + " from missing permissions list," + "     permissionsMissing.size() = " + permissionsMissingList.size() + ",    selectedPosition = " + deleteAtIndex);

							if (permissionsMissingList.size() > deleteAtIndex)
							{
								permissionsMissingList.remove(deleteAtIndex);

								// Increment this only when really deleted
								//
								alreadyGrantedCounter++;
							}

						}
					}
				}
				else if (permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION))
				{
					// An entry for the overlay settings action is only noted by position, so
					// onActivityResult can write its result into this slot.
					overlayPermissionIndex = i;
				}

				i++;
			}

			if (willIncludeCalldoPermissions)
			{
				PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).apply();
			}

			if (permissionsMissingList != null)
			{
				ALog.INSTANCE.d(TAG, "permissionsMissingList.size() = " + permissionsMissingList.size());
				// The overlay step is offered only once READ_PHONE_STATE is no longer missing, the
				// launch is not from search, willIncludeCalldoPermissions is set and
				// SYSTEM_ALERT_WINDOW is declared in the manifest; otherwise the status is saved
				// and the flow ends.
				if (!permissionsMissingList.contains(Manifest.permission.READ_PHONE_STATE) && !fromSearch && willIncludeCalldoPermissions && PermissionsUtil.isPermissionOnManifest(this, Manifest.permission.SYSTEM_ALERT_WINDOW))
				{
					if (!fromSearch)
					{
						// The dialog also needs the permission to be missing, the never-ask flag
						// clear and the client config allowing overlay requests.
						if (!Settings.canDrawOverlays(this) && !CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().isOverlayNeverAsk() && CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().isOverlayRequestEnabled())
						{
							ALog.INSTANCE.d(TAG, "triggering overlay permission");
							showOverlayPermissionDialog();
						}
						else
						{
							saveStatusAndFinish();
						}
					}
					else
					{
						ALog.INSTANCE.d(TAG, "all permissions granted");
						saveStatusAndFinish();
					}
				}
				else
				{
					for (String permission : permissionsMissingList)
					{
						ALog.INSTANCE.e(TAG, "Permission denied after request: " + permission);
					}
					ALog.INSTANCE.d(TAG, "permissionNames.length1 = " + permissionNames.length);
					ALog.INSTANCE.d(TAG, "permissionNames.length2 = " + permissionNames.length);
					saveStatusAndFinish();
				}
			}
		}
		if (!handleSms)
		{
			PermissionsUtil.updateSettings(this, new SettingFlag(1));
		}
	}

	/**
	 * Persists permissionStatusString only when willIncludeCalldoPermissions is set, then ends the
	 * flow through finishActivity.
	 */
	public void saveStatusAndFinish()
	{
		if (willIncludeCalldoPermissions)
		{
			PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", permissionStatusString).apply();
		}
		finishActivity();
	}

	/**
	 * Ends the flow without persisting the status string.
	 */
	public void finishOnBack()
	{
		ALog.INSTANCE.d(TAG, "Finishing activity");
		finishActivity();
	}

	/**
	 * Used by the auto-start exits in this class: it sends an empty result, not the collected
	 * permission results, and finishes directly without going through finishActivity.
	 */
	public void sendAutoRunCallbackAndFinish()
	{

		shouldAskForAutoRun = false;
		ALog.INSTANCE.d(TAG, "sending callback0");
		CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.finishAutoRun()");
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// When nothing is left to request and nothing is still missing, the status is saved;
		// otherwise back ends the flow without saving it.
		if (permissionsToRequest != null && permissionsToRequest.size() == 0 && permissionsMissingList != null && permissionsMissingList.size() == 0)
		{
			saveStatusAndFinish();
		}
		else
		{
		finishOnBack();
	}
	}

	@Override
	protected void onStop()
	{
		ALog.INSTANCE.d(TAG, "finishActivity onStop()");

		// The running flag is cleared on each stop and set again in onStart, so it follows whether
		// this screen is in the foreground.
		CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setPermissionActivityRunning(false);

		// Leaving for the overlay settings screen, a pending auto-start step or the SMS flow keeps
		// the activity alive; any other stop ends the flow.
		if (!waitingForOverlayResult && !shouldAskForAutoRun && !handleSms)
		{
			ALog.INSTANCE.d(TAG, "Finishing PermissionCheckActivity from onStop()");
			finishActivity();
		}
		super.onStop();
	}

	@Override
	protected void onStart()
	{
		CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setPermissionActivityRunning(true);
		super.onStart();
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{

		super.onResume();

		ALog.INSTANCE.d(TAG, "onResume: ");

		try {

			// Coming back to the front means polling is no longer needed; the thread stops at its
			// next check of overlayCheckRunning.
			if (overlayPollThread.isAlive()) {

				ALog.INSTANCE.d(TAG, "onActivityResult: ALIVE");
				overlayCheckRunning = false;
			}
		} catch (Exception e) {

		}
	}

	public void requestMissingPermissions()
	{
		if (permissionsToRequest != null)
		{
			for (String perm : permissionsToRequest)
			{
				ALog.INSTANCE.d(TAG, "Perm: " + perm);
			}
			if (!permissionsToRequest.isEmpty())
			{
				// 57 is the base that the result handlers subtract to turn request positions into
				// list indexes; the whole missing list is requested at once.
				overlayRequestCode = 57;
				ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), overlayRequestCode);
			}
		}
	}

	public void openOverlaySettings()
	{
		if (!CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().isOverlayNeverAsk())
		{
			try
			{
				waitingForOverlayResult = true;
				// The request code carries the missing list size (size plus 56) so
				// onActivityResult can find the overlay entry's index by subtracting 57. The poll
				// thread starts only after the settings screen has been launched.
				startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())), overlayRequestCode = permissionsMissingList.size() + 56);
				overlayPollThread.start();
			} catch (ActivityNotFoundException e)
			{
				// some devices do not have this intent
				//
			}
		}
		else
		{
			// When the user chose never to be asked, the settings screen is skipped and the flow
			// ends.
			finishActivity();
		}
	}


	@Override
	public void onDestroy()
	{
		ALog.INSTANCE.d(TAG, "Saving shared preferences at onDestroy()");
		CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setPermissionActivityRunning(false);
		// finishActivity runs once more here; callbackSent keeps it from sending a second callback
		// when an earlier path already reported.
		finishActivity();
		dismissOverlayDialog();

		// The dialog is dismissed and the reference dropped before the activity is destroyed, so
		// its window does not outlive the activity.
		if (overlayDialog != null)
		{
			if (overlayDialog.isShowing())
			{
				overlayDialog.dismiss();
			}

			overlayDialog = null;
		}

		super.onDestroy();
	}

}
