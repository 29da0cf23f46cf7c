/*
 * Runs a single permission-request flow on a blank screen. It reads permission lists and flags
 * from the launching intent, asks the system for runtime permissions, then may show a dialog that
 * leads to the overlay settings screen, and finally an auto-start dialog. Results come back
 * through onRequestPermissionsResult and onActivityResult, which record each permission's name and
 * status in parallel arrays and in a per-permission digit string saved to default shared
 * preferences. permissionsToRequest and permissionsMissingList point at one list object, so
 * removing a handled permission shrinks both. Ending paths funnel through finishActivity, which
 * sends the collected results once through the handler's sendCallback, broadcasts queued stat
 * events and finishes.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.stats.FabricReporter;
import com.calldorado.stats.StatEventList;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;

import unnamed.PermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionCheckActivity extends BaseActivity {

    private static final String TAG = "PermissionCheckActivity";

    //Permissions that will be requested by calldorado if needed
    ArrayList calldoradoPermissions;
    /**
     * True between launching the overlay settings screen and receiving its result; while set,
     * onStop leaves the flow running instead of ending it.
     */
    private boolean waitingForSettingsResult = false;
    /**
     * After initPermissionLists this is the same list object as permissionsToRequest, not a copy;
     * handled entries are removed as results arrive, so an empty list means nothing is left to
     * ask.
     */
    private ArrayList permissionsMissingList;
    /**
     * Parallel to permissionNames: slot i holds the status for request position i, 0 for granted,
     * 1 for a plain denial, 2 for a denial the system will not ask again.
     */
    private int[] permissionStatuses;
    /**
     * Slots stay null until a result is recorded for that position; null or empty slots are
     * dropped when the callback arrays are built.
     */
    private String[] permissionNames;
    //The initial granted state of each permission to request
    private ArrayList initialStatusList;
    //A list of all the permissions that needs user interaction. I.e is not already granted
    private ArrayList permissionsToRequest;
    private PermissionObject permissionChecker = new PermissionObject();
    /**
     * Set once the result callback has gone out; finishActivity runs from several paths, including
     * onStop and onDestroy, and this flag stops it from sending twice.
     */
    private boolean finishing = false;
    private boolean fromSearch;
    /**
     * When true, finishActivity diverts to the auto-start dialog instead of finishing; cleared
     * once that dialog is built or the auto-start step ends.
     */
    private boolean shouldAskAutoRun;
    /**
     * Set while the auto-start dialog is up; makes finishActivity and handleAutoStartPermission
     * return early until it is cleared.
     */
    private boolean autoStartDialogShown = false;
    private String fromSource;
    /**
     * SMS mode: the flow finishes without sending the permission callback, denials are not
     * recorded, and onStop does not end the flow.
     */
    private boolean handleSms = false;
    private boolean finishImmediately = false;
    private int smsStatus = -1;
    private boolean smsHandled = false;
    private String smsMessage = null;
    private boolean includeCalldoPermissions;
    /**
     * Slot in the result arrays where the overlay entry is written; taken from the runtime results
     * when the overlay action string appears among them, otherwise it stays 0.
     */
    private int overlayIndex = 0;

    private Dialog overlayDialog;
    private StatEventList statEvents;
    /**
     * Static, so shared by every instance. It is set to 57 for runtime requests and to the
     * missing-list size plus 56 for the settings screen, and both result callbacks compare against
     * it.
     */
    private static int overlayRequestCode = 0;
    /**
     * Limits the overlay dialog's back-key handling to a single run.
     */
    private boolean keyBackHandled = false;
    private String deniedStatusString;
    /**
     * Cleared by onResume and onActivityResult so the watcher thread stops looping and does not
     * reopen the activity.
     */
    private boolean overlayPolling = true;

    /**
     * Polls for the overlay permission and brings this activity back to the front once it is granted.
     */

    Thread overlayWatcherThread = new Thread() {
        // A Thread object can be started only once, so this watcher can run at most once per
        // activity instance.
        @Override
        public void run() {
            int counter = 0;
            // Checks up to 100 times with 200 ms sleeps, about 20 seconds in all, and stops early
            // once overlays are allowed or polling has been cleared.
            while (!Settings.canDrawOverlays(PermissionCheckActivity.this) && overlayPolling && counter < 100) {
                counter++;
                try {
                    ClogLogger.logDebug(TAG,"run: still no permission");
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                // A counter below 100 with polling still on means the loop ended because overlays
                // became allowed. CLEAR_TOP with SINGLE_TOP brings the running instance back to
                // the front rather than stacking a new one, and the from_overlay extra marks the
                // source.
                if (overlayPolling && counter < 100) {
                    Intent intent = new Intent(PermissionCheckActivity.this, PermissionCheckActivity.class);

                    intent.putExtra("from_overlay", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Builds the lists of permissions that still need user interaction.
     *
     * @param permissionList the permissions to check.
     */
    private void initPermissionLists(ArrayList permissionList) {
        // Narrows the given list to the permissions that are not yet granted; the result serves
        // both as the request list and, further down, as the missing list.
        permissionsToRequest = permissionChecker.getNotGrantedPermissions(this, permissionList);

        if (permissionsToRequest == null) {
            finishActivity();
        }
        // Expands group entries in place, so each runtime result can be matched to a single
        // permission name.
        PermissionUtil.expandPermissionGroups(permissionsToRequest);
        ClogLogger.logDebug(TAG, "permissionsNeedUserInteractionList: " + permissionsToRequest);
        // Records, position by position, whether each permission was granted before any request
        // was made, parallel to permissionsToRequest.
        initialStatusList = new ArrayList<>();
        for (int i = 0; i < permissionsToRequest.size(); i++) {
            initialStatusList.add(i,
                    PermissionUtil.isPermissionGranted(this, (String) permissionsToRequest.get(i)));
        }
        ClogLogger.logDebug(TAG, "initialStatusList: " + initialStatusList);

        // Aliases rather than copies. The removals in the result handlers also shrink
        // permissionsToRequest, which is why updatePermissionStatus has to run before each
        // removal.
        permissionsMissingList = permissionsToRequest;
        if (permissionsMissingList != null) {
            // Arrays start with null names and 0 statuses; only slots written by
            // updatePermissionStatus or by the overlay result reach the callback.
            permissionNames = new String[permissionsMissingList.size()];
            permissionStatuses = new int[permissionsMissingList.size()];
        }

        ClogLogger.logDebug(TAG, " permissionsMissingList size: " +
                permissionsMissingList.size());

        // If nothing is left to ask, the flow ends at once unless SMS mode is on.
        if (permissionsMissingList == null || (permissionsMissingList.size() == 0 && !handleSms)) {
            finishActivity();
        }
    }

    /**
     * Records the status of a permission in the denied status string and in the result arrays.
     *
     * @param permission      the permission to update.
     * @param status          the status of the permission.
     * @param permissionIndex the permission index.
     */
    private void updatePermissionStatus(String permission, int status, int permissionIndex) {

        ClogLogger.logDebug(TAG, "updatePermissionStatusString()  permission = "
                + permission
                + ",      permissionIndex = " + permissionIndex
                + ",    cdpPermisions.size() = " + calldoradoPermissions.size());
        // The digit string changes only for permissions in the intent's list that the handler maps
        // to a position.
        if (calldoradoPermissions != null && calldoradoPermissions.contains(permission)) {
            int index = CalldoradoPermissionHandler.getPermissionIndex(permission);

            // deniedStatusString holds one digit per CalldoradoPermissionHandler.getPermissionIndex
            // position, for example "000". Index 1 with status 2 becomes "020". A permission with no
            // position (-1) or one past the string's end changes nothing.
            if (index != -1 && index < deniedStatusString.length()) {
                String tempString = deniedStatusString.substring(0, index) + status;
                if (index < deniedStatusString.length() - 1) {
                    tempString += deniedStatusString.substring(index + 1);
                }
                ClogLogger.logError(TAG, "updatePermissionStatusString:" +
                        "    tempString = " + tempString
                        + ",    permission = " + permission + ",      status = " + status);

                deniedStatusString = tempString;
                // Only a permission with a getPermissionIndex position reaches the SMS stat
                // tracking through this path.
                trackSmsPermissionStat(permission, status);
            }
        }

        ClogLogger.logDebug("PermissionCheckActivity", "permissionNames.length = " +
                permissionNames.length +
                ",       permissionToRequest = " + Arrays.toString(permissionsToRequest.toArray()));
        // Name and status land in the slot given by the caller's result position. The contains
        // check means a permission already removed from the shared list is not written here.
        if (permissionsToRequest.contains(permission) && permissionIndex < permissionNames.length) {
            permissionNames[permissionIndex] = permission;
            permissionStatuses[permissionIndex] = status;
            ClogLogger.logDebug(TAG, "***permissionNames: " + Arrays.deepToString(permissionNames));
        }

        // on android 9 and above. store the status of the new call logging permission
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && permission.equals(Manifest.permission.READ_CALL_LOG)) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("newCallLogPermissionStatus", status + "").apply();
        }

    }

    /**
     * Queues one SMS stat event for SEND_SMS results: status 0 records accept, 1 deny and 2 never
     * ask again. Nothing is queued when the stored last SMS message equals "a". Queued events stay
     * in statEvents until finishActivity broadcasts them.
     */
    private void trackSmsPermissionStat(String permission, int status) {
        if (permission.equals(Manifest.permission.SEND_SMS)) {
            smsMessage = CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getLastSmsMessageSent();

            if (status == PackageManager.PERMISSION_GRANTED) {
                if (!smsMessage.equals("a")) {
                    statEvents.add("wic_sms_permission_accept");
                }
            } else if (status == 1) {
                if (!smsMessage.equals("a")) {
                    statEvents.add("wic_sms_permission_deny");
                }
            } else if (status == 2) {
                if (!smsMessage.equals("a")) {
                    statEvents.add("wic_sms_permission_neveraskagain");
                }
            }
        }
    }

    /**
     * Central exit for the flow. A pending auto-start request takes priority and the flow
     * continues in that dialog; while the dialog is up, a call does nothing. Otherwise non-SMS
     * mode sends the result callback once, broadcasts and clears queued stat events, then
     * finishes, and SMS mode finishes once without a callback.
     */
    private void finishActivity() {
        if (shouldAskAutoRun) {
            ClogLogger.logDebug(TAG,
                    "Now need to ask for user auto start permission.");
            handleAutoStartPermission();
            return;
        }
        if (autoStartDialogShown) {
            return;
        }
        ClogLogger.logDebug("PermissionCheckActivity", "finishActivity permissionNames = " +
                Arrays.toString(permissionNames) + ",       permissionStatus = " +
                Arrays.toString(permissionStatuses));
        Configs configs = CalldoradoApplication.getInstance(this).getConfigs();

        if (!handleSms) {
            if (!finishing) {
                configs.getPermissionsConfig().setPermissionCheckRunning(false);
                // permissionNames is null when initPermissionLists never ran, as on the
                // shouldOnlyAskForAutoRun path, so an empty result is sent in its place.
                if (permissionNames != null) {
                    sendPermissionCallback();
                } else {
                    ClogLogger.logDebug(TAG, "sending callback1");
                    CalldoradoPermissionHandler.sendCallback(this, new String[]{},
                            new int[]{}, "perm.finishActivity()");
                }
                if (!statEvents.isEmpty()) {
                    StatsReceiver.broadCastPermissionClickEvents(this, statEvents);
                    statEvents.clear();
                }
                finishing = true;
            }
        } else {
            if (!smsHandled) {
                ClogLogger.logDebug(TAG,
                        "Closing permissionCheckActivity and starting Aftercall after sending a"
                                + " sms reply");
                if (smsMessage != null) {

                }

                smsHandled = true;
                finish();
            }

        }


        // Runs even when finishing was already set, so repeated calls still close the activity
        // without resending the callback.
        if (!handleSms) {
            finish();
        }


    }

    /**
     * Shows the overlay explanation dialog at most once per activity; a second call, with the
     * dialog already built, only dismisses it. When the utility reports that no overlay request is
     * needed, the flow ends through finishActivity.
     */
    private void requestOverlayPermission() {
        if (overlayDialog == null) {
            ClogLogger.logDebug(TAG, "requesting overlay permission");
            boolean shouldRequestOverlay = PermissionsUtil.shouldRequestOverlay(this);
            if (shouldRequestOverlay) {
                overlayDialog = PermissionsUtil.getOverlayDialog(this,
                        new CustomizationUtil.MaterialDialogListener() {
                            @Override
                            public void onButtonYes(Dialog dialog) {
                                // The overlay settings screen exists only from API 23.
                                // openOverlaySettings itself ends the flow when the never-ask flag
                                // is already set.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    openOverlaySettings();
                                }

                                dialog.dismiss();

                                // These stats fire only when the never-ask flag was already set at
                                // the moment Yes was pressed.
                                if (CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().isCfgNotAskWicPermissionAgain()) {
                                    StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_neverask", null);
                                    if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                        StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_neverask_campaign", null);
                                    }
                                }

                            }

                            @Override
                            public void onButtonNo(Dialog dialog) {
                                // Declining sets both flags, so later runs skip the overlay prompt
                                // through the isCfgNotAskWicPermissionAgain checks.
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setCfgNotAskWicPermissionAgain(true);
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setCfgWicPermissionDeniedBefore(true);

                                // With auto-start pending, the flow moves into that dialog instead
                                // of sending results now.
                                if (shouldAskAutoRun) {
                                    overlayDialog.dismiss();
                                    handleAutoStartPermission();
                                } else {
                                    if (permissionNames != null) {
                                        sendPermissionCallback();
                                    } else {
                                        ClogLogger.logDebug(TAG, "sending callback2");
                                        CalldoradoPermissionHandler.sendCallback(PermissionCheckActivity.this, new String[]{}, new int[]{}, "perm.onButtonNo()");
                                    }
                                    finish();
                                }
                                StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_deny", null);
                                if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                    StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_deny_campaign", null);
                                }
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getPermissionsConfig().setFirstTimeOverlayDialog(false);
                            }
                        });
                // show is skipped if the activity is finishing or the dialog is already showing.
                // The first-shown stat needs both the new-user flag and the first-time flag.
                if (!isFinishing() && overlayDialog != null && !overlayDialog.isShowing()) {
                    if (CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isNewUser()
                            && CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isFirstTimeOverlayDialog()) {
                        StatsReceiver.broadcastStats(this, "first_overlay_permission_shown", null);
                    }
                    overlayDialog.show();
                }
                // Not cancelable, so the back key reaches only the key listener below, which
                // consumes every key by returning true.
                overlayDialog.setCancelable(false);
                overlayDialog.setOnKeyListener((arg0, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // finishing is set here so a later finishActivity call sends no second
                        // callback, because this path sends its own.
                        if (!keyBackHandled) {
                            keyBackHandled = true;
                            finishing = true;

                            // Same compaction as sendPermissionCallback: only slots with a
                            // non-empty name are reported, in slot order.
                            ArrayList<Integer> indexList = new ArrayList<>();

                            for (int i = 0; i < permissionNames.length; i++) {

                                if (permissionNames[i] != null && !permissionNames[i].isEmpty()) {
                                    indexList.add(i);
                                }
                            }
                            String[] permissions = new String[indexList.size()];
                            int[] statuses = new int[indexList.size()];

                            if (indexList.size() > 0) {
                                for (int i = 0; i < indexList.size(); i++) {
                                    permissions[i] = permissionNames[indexList.get(i)];
                                    statuses[i] = permissionStatuses[indexList.get(i)];
                                }

                            }

                            CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setCfgNotAskWicPermissionAgain(true);
                            CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getWicConfig().setCfgWicPermissionDeniedBefore(true);

                            if (shouldAskAutoRun) {
                                overlayDialog.dismiss();
                                handleAutoStartPermission();
                            } else {
                                ClogLogger.logDebug(TAG, "sending callback4");
                                CalldoradoPermissionHandler.sendCallback(PermissionCheckActivity.this, permissions, statuses, "perm.onKey()");
                                finish();
                            }


                            StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_deny", null);
                            if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                StatsReceiver.broadcastStats(PermissionCheckActivity.this, "overlay_permission_deny_campaign", null);
                            }
                            CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getPermissionsConfig().setFirstTimeOverlayDialog(false);
                        }

                    }
                    return true;
                });
            } else {
                finishActivity();
            }

        } else {
            overlayDialog.dismiss();
        }
    }

    /**
     * Builds compact arrays from the filled slots and sends them. For example, names [null,
     * READ_PHONE_STATE, null] with statuses [0, 0, 0] give [READ_PHONE_STATE] and [0]; with no
     * filled slots, two empty arrays are sent. finishing is set first so finishActivity does not
     * send again.
     */
    private void sendPermissionCallback() {
        finishing = true;

        ArrayList<Integer> indexList = new ArrayList<>();


        for (int i = 0; i < permissionNames.length; i++) {

            if (permissionNames[i] != null && !permissionNames[i].isEmpty()) {
                indexList.add(i);
            }
        }

        ClogLogger.logDebug(TAG,
                "permissionNames.length = " + permissionNames.length + "" +
                        ",     indexList.size() = " + indexList.size());

        String[] permissions = new String[indexList.size()];
        int[] statuses = new int[indexList.size()];

        if (indexList.size() > 0) {
            for (int i = 0; i < indexList.size(); i++) {
                permissions[i] = permissionNames[indexList.get(i)];
                statuses[i] = permissionStatuses[indexList.get(i)];
            }
            ClogLogger.logDebug(TAG, "sending callback6");
            CalldoradoPermissionHandler.sendCallback(this, permissions, statuses, "perm.sendCallback" +
                    "() 1");
        } else {
            ClogLogger.logDebug(TAG, "sending callback7");
            CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm.sendCallback" +
                    "() 2");
        }
    }

    /**
     * Synchronized and guarded by autoStartDialogShown, so only one auto-start dialog appears. The
     * flags are flipped before the dialog is built, so a finishActivity call while it is up
     * returns without finishing. Back dismisses the dialog and ends through finishAutoRun, and
     * when the helper returns no dialog the flow ends there at once. The result with request code
     * 154366743 in onActivityResult also ends through finishAutoRun.
     */
    private synchronized void handleAutoStartPermission() {
        ClogLogger.logDebug(TAG,
                "handleAutoStartPermission ");
        AutoStartHelper autoStartHelper = AutoStartHelper.getInstance(PermissionCheckActivity.this);

        if (autoStartDialogShown) {
            return;
        }

        shouldAskAutoRun = false;
        autoStartDialogShown = true;
        Dialog autoStartDialog = autoStartHelper.buildAutoStartDialog(PermissionCheckActivity.this);
        if (autoStartDialog != null) {
            autoStartDialog.setOnKeyListener((arg0, keyCode, event) -> {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    autoStartDialog.dismiss();
                    autoStartDialogShown = false;
                    finishAutoRun();
                }
                return true;
            });
            autoStartDialog.show();
        } else {
            finishAutoRun();
        }
    }

    private void dismissOverlayDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A zero-sized white layout; the activity shows no content of its own, only dialogs and
        // system screens.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(layoutParams);
        setContentView(layout);

        // Created before the early return below, because finishActivity reads statEvents.
        statEvents = new StatEventList();

        // get if activity started from search.
        fromSearch = getIntent().getBooleanExtra("fromSearch", false);

        fromSource = getIntent().getStringExtra("from");
        includeCalldoPermissions = getIntent().getBooleanExtra("willIncludeCalldoPermissions", true);
        shouldAskAutoRun = getIntent().getBooleanExtra("shouldAskForAutoRun", false);
        // Auto-run-only launches skip the permission lists entirely. finishActivity then shows the
        // auto-start dialog when shouldAskForAutoRun was set; otherwise it sends an empty callback
        // and finishes.
        if (getIntent().getBooleanExtra("shouldOnlyAskForAutoRun", false)) {
            finishActivity();
            return;
        }
        ClogLogger.logDebug(TAG,
                "onCreate() shouldAskForAutorun: " + shouldAskAutoRun);

        // list containing all the permissions cdo needs.
        calldoradoPermissions = (ArrayList) getIntent().getSerializableExtra("calldoradoPermissions");
        ArrayList askAgainList = (ArrayList) getIntent().getSerializableExtra("askAgainPermissionList");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Three-digit default, one digit per handler position, each 0 until a status is recorded
        // for it.
        deniedStatusString = prefs.getString("permissionDeniedDoNotAskAgainStatus", "000");

        initPermissionLists(calldoradoPermissions);

        handleSms = getIntent().getBooleanExtra("handleSms", false);
        // In SMS mode the first entry of the intent's list is checked. If the SMS permission was
        // denied forever and that entry is still not granted, it is dropped from the intent's
        // list; if it is already granted, the activity finishes without asking.
        if (handleSms) {
            smsMessage = CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().getLastSmsMessageSent();
            ClogLogger.logDebug(TAG, "PermissionCheckActivity " +
                    "started from WIC sms functionality");
            if (CalldoradoApplication.getInstance(this).getConfigs().getClientConfig().isSmsPermissionDeniedForever()
                    && !PermissionUtil.isPermissionGranted(this,
                    (String) calldoradoPermissions.get(0))) {
                ClogLogger.logDebug("PermissionCheckActivity", "may not ask for sms " +
                        "permission again. Using the 10 second delay of aftercall to grant time to " +
                        "send " +
                        "the sms manually");


                calldoradoPermissions.remove(0);
            } else if (PermissionUtil.isPermissionGranted(this, (String) calldoradoPermissions.get(0))) {

                finishImmediately = true;
            }
        }

        // askAgainList only chooses the path. When it has entries, the runtime request uses
        // permissionsToRequest; otherwise the flow goes straight to the overlay step.
        if (finishImmediately) {
            finish();
        } else if (askAgainList != null && !askAgainList.isEmpty()) {
            requestMissingPermissions();
        } else {
            requestOverlayPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result ends the wait for settings and stops the watcher thread from reopening the
        // activity.
        waitingForSettingsResult = false;
        if (overlayWatcherThread.isAlive()) {
            ClogLogger.logDebug(TAG, "onActivityResult: ALIVE");
            overlayPolling = false;
        }
        ClogLogger.logDebug(TAG, "onActivityResult."
                + "     requestcode = " + requestCode + ",       resultcode = " + resultCode);

        // This request code ends the auto-start step.
        if (requestCode == 154366743) {
            autoStartDialogShown = false;
            finishAutoRun();
        } else if (requestCode == overlayRequestCode) {
            ClogLogger.logDebug(TAG, "feedback from overlay permission");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // overlayRequestCode was set to the missing-list size plus 56, so i is the last
                // index of that list at launch: 3 missing gives code 59 and i = 2.
                int i = overlayRequestCode - 57;

                if (permissionsMissingList == null || permissionsMissingList.size() == 0) {
                    finishActivity();
                }
                ClogLogger.logDebug(TAG, "permissionNames.length() = "
                        + permissionNames.length);
                // The overlay action string goes into slot overlayIndex so the callback reports
                // the overlay result under that name, with status 1 when denied or 0 when granted.
                permissionNames[overlayIndex] = "android.settings.action.MANAGE_OVERLAY_PERMISSION";

                ClogLogger.logDebug(TAG, "SecurityChecker.canDrawWic() ? "
                        + PermissionUtil.canDrawOverlays(this));

                if (!PermissionUtil.canDrawOverlays(this)) {
                    StatsReceiver.broadcastStats(this, "overlay_permission_deny", null);
                    if (!CampaignUtil.isOrganicUser(this)) {
                        StatsReceiver.broadcastStats(this, "overlay_permission_deny_campaign", null);
                    }
                    FabricReporter.broadcastForFabric(this, "permission_overlay_no");
                    permissionStatuses[overlayIndex] = 1;
                    ClogLogger.logDebug(TAG, "Overlay permission denied");
                    // A denial also sets the never-ask flag, so later runs skip the overlay
                    // prompt.
                    CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().setCfgNotAskWicPermissionAgain(true);
                    finishActivity();
                } else {
                    StatsReceiver.broadcastStats(this, "overlay_permission_accept", null);
                    if (!CampaignUtil.isOrganicUser(this)) {
                        StatsReceiver.broadcastStats(this, "overlay_permission_accept_campaign", null);
                    }
                    if (CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isNewUser()
                            && CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().isFirstTimeOverlayDialog()) {
                        StatsReceiver.broadcastStats(this, "first_overlay_permission_accept", null);
                    }
                    FabricReporter.broadcastForFabric(this, "permission_overlay_yes");
                    permissionStatuses[overlayIndex] = PackageManager.PERMISSION_GRANTED;

                    ClogLogger.logDebug(TAG, "Overlay permission granted");
                    if (permissionsMissingList != null) {
                        // Removes the entry at i only when it is in range: i = 2 needs at least 3
                        // entries.
                        if(permissionsMissingList != null && permissionsMissingList.size() > i && i >= 0) {
                            permissionsMissingList.remove(i);
                        }
                        ClogLogger.logDebug(TAG, "overlay.feedback." +
                                "     permissionsMissingList.size() = " + permissionsMissingList
                                .size());
                    }
                }
                CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setFirstTimeOverlayDialog(false);

                PermissionsUtil.updateSettings(this, new SettingFlag(1));
                saveStatusAndFinish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Empty results are ignored, and the flow stays open.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        Configs configs = CalldoradoApplication.getInstance(this).getConfigs();
        ClogLogger.logDebug(TAG, "onRequestPermissionResult." +
                "  requestCode = " + requestCode + ",         permissions = " +
                Arrays.toString(permissions) + ",        grantResults = " +
                Arrays.toString(grantResults));


        if (requestCode == overlayRequestCode) {
            // index maps result position i onto the missing list as it shrinks; with code 57 it
            // equals i - removedCount. Requesting [A, B, C] with A and B granted gives index 0 for
            // A, then 0 again for B after A's removal.
            int removedCount = 0;
            for (int i = 0; i < grantResults.length; i++) {
                int index = overlayRequestCode - 57 + i - removedCount;
                // The overlay action string is kept out of both the granted and denied branches;
                // it only sets overlayIndex in the final else.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED && !permissions[i].equals
                        ("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                    ClogLogger.logDebug(TAG, "granted: " + permissions[i] + ",    i = " + i);

                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            FabricReporter.broadcastForFabric(this, "permission_location_yes");
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            FabricReporter.broadcastForFabric(this, "permission_phone_yes");
                            IntentUtil.sendFirebaseEventIfPossible(this, "cdo_phone_accepted",
                                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase, "phone " +
                                            "permission accepted in cdo");
                            break;
                        // A SEND_SMS grant stores the status, queues its stat and finishes at
                        // once. This skips the remaining results, the preference save and the
                        // overlay step.
                        case Manifest.permission.SEND_SMS:

                            configs.getWicConfig().setSmsPermissionStatus(PackageManager.PERMISSION_GRANTED);
                            smsStatus = PackageManager.PERMISSION_GRANTED;

                            trackSmsPermissionStat(permissions[i], PackageManager.PERMISSION_GRANTED);
                            finish();
                            return;
                        case Manifest.permission.READ_CALL_LOG:
                            FabricReporter.broadcastForFabric(this, "permission_READ_CALL_LOG_yes");
                            break;
                        case Manifest.permission.WRITE_CONTACTS:
                            FabricReporter.broadcastForFabric(this, "permission_contacts_yes");
                            break;
                        default:
                            ClogLogger.logDebug(TAG, " Stats not sent for " +
                                    "unknown permission -perm granted");
                            break;
                    }

                    if (permissionsMissingList != null) {

                        ClogLogger.logDebug("PermissionCheckActivity", "removing permission: " +
                                permissions[i] +
                                " from missing permissions list" +
                                ",     permissionsMissing.size() = " + permissionsMissingList.size()
                                + ",    selectedPosition = " + index);
                        // The status is recorded before removal because updatePermissionStatus
                        // looks for the permission in the shared list.
                        if (permissionsMissingList.size() > index) {
                            // cdp permissions.

                            updatePermissionStatus(permissions[i], PackageManager.PERMISSION_GRANTED, i);
                            permissionsMissingList.remove(index);

                            removedCount++;
                        }
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED && !permissions[i]
                        .equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                    ClogLogger.logDebug(TAG, "denied: " + permissions[i] + ",    i = " + i);

                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            ClogLogger.logDebug("PermissionCheckActivity",
                                    "updatePermissionStatusString:");
                            FabricReporter.broadcastForFabric(this, "permission_location_no");
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            FabricReporter.broadcastForFabric(this, "permission_phone_no");
                            break;
                        case Manifest.permission.SEND_SMS:
                            ClogLogger.logDebug(TAG, "SEND_SMS permission rejected by" +
                                    " user.");
                            // After a denial, a true rationale result marks a plain denial (1);
                            // false marks one the system will not ask again (2).
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                smsStatus = 1;
                                trackSmsPermissionStat(permissions[i], 1);
                            } else {
                                smsStatus = 2;
                                trackSmsPermissionStat(permissions[i], 2);
                            }
                            configs.getWicConfig().setSmsPermissionStatus(smsStatus);
                            break;
                        case Manifest.permission.READ_CALL_LOG:
                            FabricReporter.broadcastForFabric(this, "permission_READ_CALL_LOG_no");
                            break;
                        case Manifest.permission.WRITE_CONTACTS:
                            FabricReporter.broadcastForFabric(this, "permission_contacts_no");
                            break;
                        default:
                            break;
                    }
                    ClogLogger.logDebug(TAG, "handleSms = " + handleSms);
                    // In SMS mode denials are not recorded and the missing list is left intact.
                    if (!handleSms) {
                        if (permissionsMissingList != null) {

                            ClogLogger.logDebug("PermissionCheckActivity", "removing permission: " +
                                    permissions[i] +
                                    " from missing permissions list" +
                                    ",     permissionsMissing.size() = " + permissionsMissingList.size()
                                    + ",    selectedPosition = " + index);
                            if (permissionsMissingList.size() > index) {
                                // cdp permissions.
                                // The denied status, written while permissionsToRequest (the same list) still holds it.
                                updatePermissionStatus(permissions[i], ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i]) ? 1 : 2, i);
                                permissionsMissingList.remove(index);

                                removedCount++;
                            }
                        }
                        // Runs again after the removal above. The permission is no longer in the
                        // shared list, so this call updates only the digit string and the call-log
                        // preference. If the index was out of range and nothing was removed, it
                        // also fills name and status slot i.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                            updatePermissionStatus(permissions[i], 1, i);
                        } else {
                            updatePermissionStatus(permissions[i], 2, i);
                        }
                    }
                } else {
                    // Results that are neither granted nor denied, or that carry the overlay
                    // action string, only mark where the overlay entry sits.
                    if (permissions[i].equals("android.settings.action.MANAGE_OVERLAY_PERMISSION")) {
                        overlayIndex = i;
                    }
                }
            }

            // The digit string is persisted only when the intent's own permission list was
            // included.
            if (includeCalldoPermissions) {
                PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", deniedStatusString).apply();
            }

            if (permissionsMissingList != null) {
                ClogLogger.logDebug("PermissionCheckActivity", "permissionsMissingList.size() = " + permissionsMissingList.size());

                // The overlay step follows only when READ_PHONE_STATE is no longer missing, the
                // flow did not come from search, the intent list is included and the manifest
                // declares SYSTEM_ALERT_WINDOW. Otherwise the remaining missing permissions are
                // logged and the flow ends.
                if (!permissionsMissingList.contains(Manifest.permission.READ_PHONE_STATE) &&
                        !fromSearch &&
                        includeCalldoPermissions &&
                        PermissionsUtil.isPermissionOnManifest(this, Manifest.permission.SYSTEM_ALERT_WINDOW)) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !fromSearch) {
                        // The prompt appears only if overlays are not yet allowed, the never-ask
                        // flag is clear and overlay use is enabled in the configs.
                        if (!Settings.canDrawOverlays(this) && !CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().isCfgNotAskWicPermissionAgain()
                                && CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().isUseOverlayWic()) {
                            ClogLogger.logDebug(TAG, "triggering overlay permission");
                            requestOverlayPermission();
                        } else {
                            saveStatusAndFinish();

                        }

                    } else {
                        ClogLogger.logDebug(TAG, "all permissions granted");
                        saveStatusAndFinish();
                    }
                } else {
                    for (String permission : (ArrayList<String>) permissionsMissingList) {
                        ClogLogger.logError("PermissionCheckActivity", "Permission denied after request: "
                                + permission);
                    }
                    ClogLogger.logDebug("PermissionCheckActivity", "permissionNames.length1 = " +
                            permissionNames.length);

                    ClogLogger.logDebug("PermissionCheckActivity", "permissionNames.length2 = " +
                            permissionNames.length);
                    saveStatusAndFinish();
                }
            }
        }

        // Reached after any handled result that did not return early; skipped in SMS mode.
        if (!handleSms) {
            PermissionsUtil.updateSettings(this, new SettingFlag(1));
        }
    }

    /**
     * Persists the digit string, when the intent list is included, and then ends the flow through
     * finishActivity.
     */
    public void saveStatusAndFinish() {
        if (includeCalldoPermissions) {
            PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit().putString("permissionDeniedDoNotAskAgainStatus", deniedStatusString).apply();
        }
        finishActivity();
    }

    /**
     * Ends the flow without writing the digit string.
     */
    public void finishCurrentFlow() {
        ClogLogger.logDebug(TAG, "Finishing activity");
        finishActivity();
    }

    /**
     * Ends the auto-start step with an empty callback and finishes directly, without going through
     * finishActivity, so queued stat events are not broadcast on this path.
     */
    public void finishAutoRun() {
        shouldAskAutoRun = false;
        ClogLogger.logDebug(TAG, "sending callback0");
        CalldoradoPermissionHandler.sendCallback(this, new String[]{}, new int[]{}, "perm" +
                ".finishAutoRun()");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Both size tests look at the same shared list. Only when nothing is left to ask does back
        // also save the digit string before ending.
        if (permissionsToRequest != null && permissionsToRequest.size() == 0 && permissionsMissingList != null && permissionsMissingList.size()==0) {
            saveStatusAndFinish();
        } else {
            finishCurrentFlow();
        }
    }

    @Override
    protected void onStop() {
        ClogLogger.logDebug(TAG, "finishActivity onStop()");

        CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setPermissionCheckRunning(false);

        // Leaving the screen ends the flow unless it is waiting on the overlay settings result,
        // the auto-start dialog is pending, or SMS mode is on.
        if (!waitingForSettingsResult && !shouldAskAutoRun && !handleSms) {
            ClogLogger.logDebug(TAG, "Finishing PermissionCheckActivity from onStop()");
            finishActivity();
        }
        super.onStop();
    }

    @Override
    protected void onStart() {
        // Marks the check as running while visible; onStop and onDestroy clear it.
        CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setPermissionCheckRunning(true);
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();
        ClogLogger.logDebug(TAG, "onResume: ");
        try {
            // Coming back to the screen stops the watcher, so it will not reopen the activity
            // afterwards.
            if (overlayWatcherThread.isAlive()) {
                ClogLogger.logDebug(TAG, "onActivityResult: ALIVE");
                overlayPolling = false;
            }
        } catch (Exception e) {

        }
    }

    public void requestMissingPermissions() {

        if(permissionsToRequest == null){
            return;
        }

        for(String perm : (ArrayList<String>) permissionsToRequest){
            ClogLogger.logDebug(TAG, "Perm: " + perm);
        }

        if (!permissionsToRequest.isEmpty()) {
            // 57 is the base that onRequestPermissionsResult subtracts to map result positions
            // onto the missing list.
            overlayRequestCode = 57;
            ActivityCompat.requestPermissions(this, (String[]) permissionsToRequest
                            .toArray(new String[permissionsToRequest.size()]),
                    overlayRequestCode);
        }

    }

    public void openOverlaySettings() {
        if (!CalldoradoApplication.getInstance(this).getConfigs().getWicConfig().isCfgNotAskWicPermissionAgain()) {
            try {
                waitingForSettingsResult = true;

                Uri uri = Uri.parse("package:" + getPackageName());
                Intent intent = new Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", uri);
                // The code is the missing-list size plus 56, so 3 missing gives 59;
                // onActivityResult subtracts 57 to find the last missing index.
                overlayRequestCode = permissionsMissingList.size() + 56;
                startActivityForResult(intent, overlayRequestCode);
                // If no settings screen handles the intent, the exception is caught before this
                // line and the watcher does not start.
                overlayWatcherThread.start();

            } catch (ActivityNotFoundException e) {
            }
        } else {
            finishActivity();
        }

    }

    @Override
    public void onDestroy() {
        ClogLogger.logDebug(TAG, "Saving shared preferences at onDestroy()");
        CalldoradoApplication.getInstance(this).getConfigs().getPermissionsConfig().setPermissionCheckRunning(false);
        // finishActivity runs again here; the finishing flag keeps it from sending a second
        // callback, and the overlay dialog is then dismissed and released.
        finishActivity();
        dismissOverlayDialog();
        if (overlayDialog != null) {
            if (overlayDialog.isShowing()) {
                overlayDialog.dismiss();
            }
            overlayDialog = null;
        }
        super.onDestroy();
    }
}
