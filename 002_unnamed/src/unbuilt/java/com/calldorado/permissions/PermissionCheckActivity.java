/*
 * Runs a blank activity that walks the user through runtime permission requests, then the
 * draw-over-other-apps setting, then an optional auto-start dialog, and reports the outcome
 * through one callback. onCreate reads the intent extras, builds the list of permissions that
 * still need the user, and routes to the runtime request, the overlay dialog or straight to the
 * end of the flow. onRequestPermissionsResult and onActivityResult fill two parallel arrays of
 * permission names and status codes (0 granted, 1 denied, 2 never ask again), and a per-permission
 * status string kept in default SharedPreferences. Most exits pass through finishPermissionFlow,
 * which hands off to the auto-start dialog while it is still due, and otherwise sends the
 * collected results unless callbackSent is already set, then finishes. A background thread polls
 * the overlay grant while the settings screen is open and brings this activity back to the front
 * once the grant appears.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.calldorado.stats.FabricReporter;
import com.calldorado.stats.StatEventList;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.ui.BaseActivity;
import com.calldorado.ui.settings.data_models.SettingFlag;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.CustomizationUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AutoStartHelper;
import unnamed.DebugLog;
import unnamed.PermissionChecker;

/**
 * State lives in the fields below and is changed by lifecycle callbacks, dialog listeners and
 * result handlers; overlayCheckActive is the only field the watcher thread reads.
 */
public class PermissionCheckActivity extends BaseActivity {

    /**
     * Same list object as permissionsNeedUserInteractionList once initPermissionLists has run, so
     * removing an entry here also removes it there; the result handlers shrink it as each
     * permission is answered.
     */
    private ArrayList<String> missingPermissions;
    /**
     * Callback slots: each position holds the permission answered at that position of the runtime
     * results, or null while unanswered; the overlay result may add one extra slot at the end.
     */
    private String[] permissionNames;
    /**
     * Status for the matching slot of permissionNames: 0 granted, 1 denied, 2 denied with never
     * ask again.
     */
    private int[] permissionStatus;
    /**
     * One character per position in calldoradoPermissions, each holding that permission's status
     * digit; loaded with a default of "000" and written back when the flow saves.
     */
    private String permissionStatusString;
    /**
     * When false, the status string is never written back and the overlay step is skipped after
     * runtime results.
     */
    private boolean willIncludeCalldoPermissions;
    ArrayList<String> calldoradoPermissions;
    /**
     * Created on the first overlay request; calling requestOverlayPermission again while it exists
     * only dismisses it.
     */
    private Dialog overlayDialog;
    /**
     * True while the overlay settings screen is open, so the onStop caused by that screen does not
     * end the flow.
     */
    private boolean waitingForResult = false;
    /**
     * Static, so shared by all instances: 57 for the runtime request, or the missing-list size
     * plus 56 for the settings screen. Both result handlers subtract 57 to turn the code back into
     * a list position.
     */
    private static int permissionRequestCode = 0;
    private boolean fromSearch;
    private StatEventList statEvents;
    /**
     * Set once results have been sent, so later finishPermissionFlow calls from onStop or
     * onDestroy do not send them again.
     */
    private boolean callbackSent = false;
    /**
     * Read from the intent when the flow serves an SMS reply; it changes how denials are recorded
     * and keeps finishPermissionFlow from sending the callback.
     */
    private boolean handleSms = false;
    private boolean finishImmediately = false;
    /**
     * Stays -1 until a SEND_SMS result arrives, then holds 0, 1 or 2 in the same status scheme.
     */
    private int smsPermissionResult = -1;
    private boolean finishedAfterSms = false;
    private String smsSetting = null;
    /**
     * While true, finishPermissionFlow opens the auto-start dialog instead of finishing;
     * handleAutoStartPermission and finishAutoRun clear it.
     */
    private boolean shouldAskForAutoRun;
    /**
     * Set once the auto-start dialog has taken over, so finishPermissionFlow returns early and
     * leaves finishing to that dialog.
     */
    private boolean autoStartHandled = false;
    private String fromSource;
    private ArrayList<Boolean> initialStatusList;
    private ArrayList<String> permissionsNeedUserInteractionList;
    private PermissionRequestHelper permissionHelper = new PermissionRequestHelper();
    /**
     * Slot in permissionNames that receives the overlay result; starts at 0 and moves when the
     * overlay action name appears in runtime results or when slot 0 already holds another
     * permission.
     */
    private int overlayPermissionIndex = 0;
    /**
     * Keeps the overlay dialog's back-key handler from running twice, since a dialog key listener
     * sees both the press and the release.
     */
    private boolean keyHandled = false;
    /**
     * Loop condition for the watcher thread; cleared on resume or on the settings result so the
     * watcher stops without relaunching the activity.
     */
    private boolean overlayCheckActive = true;

    /**
     * Builds the request list from the given permissions through the helper, then sizes the
     * callback arrays to it. A null list from the helper ends the flow at once.
     */
    private void initPermissionLists(ArrayList<String> calldoradoPermissions) {
        permissionsNeedUserInteractionList =
                permissionHelper.filterPermissions(this, calldoradoPermissions);

        if (permissionsNeedUserInteractionList == null) {
            finishPermissionFlow();
            return;
        }

        PermissionChecker.storePermissions(permissionsNeedUserInteractionList);

        DebugLog.log("PermissionCheckActivity", "permissionsNeedUserInteractionList: " +
                permissionsNeedUserInteractionList);


        // Create initialStatusList here
        initialStatusList = new ArrayList<>();
        // Records whether each listed permission is already granted, index for index with the
        // request list.
        for (int i = 0; i < permissionsNeedUserInteractionList.size(); i++) {
            boolean isGranted = PermissionRequestHelper
                    .isPermissionGranted(this, permissionsNeedUserInteractionList.get(i));
            initialStatusList.add(i, isGranted);
        }
        DebugLog.log("PermissionCheckActivity", "initialStatusList: " +
                initialStatusList);


        // Shares the list rather than copying it, so every later removal from missingPermissions
        // also shrinks permissionsNeedUserInteractionList.
        missingPermissions = permissionsNeedUserInteractionList;
        if (permissionsNeedUserInteractionList != null) {
            // Both arrays start with one empty slot per requested permission; slots fill as
            // results arrive, and unfilled ones are dropped when the callback is built.
            permissionNames = new String[permissionsNeedUserInteractionList.size()];
            permissionStatus = new int[missingPermissions.size()];
        }
        DebugLog.log("PermissionCheckActivity",
                " permissionsMissingList size: " + missingPermissions.size());

        // && binds tighter than ||, so the flow ends when the list is null, or empty while
        // handleSms is false. When called from onCreate, handleSms has not yet been read from the
        // intent and is still false here.
        if (missingPermissions == null || missingPermissions.size() == 0 && !handleSms) {
            // Close the activity now we have asked all the calldoradoPermissions.

            finishPermissionFlow();
        }
    }

    /**
     * Stores the status of the specified permission in the status string that is saved to
     * SharedPreferences and in the arrays that are sent with the callback.
     *
     * @param permission      the permission
     * @param status          0 granted, 1 denied, 2 denied with never ask again
     * @param permissionIndex position in the callback arrays
     */

    private void updatePermissionStatus(String permission, int status, int permissionIndex) {
        DebugLog.log("PermissionCheckActivity",
                "updatePermissionStatusString()" + "  permission = " + permission
                        + ",      permissionIndex = " + permissionIndex + ",    cdpPermisions.size() = "
                        + calldoradoPermissions.size());
        // Rewrites the one character at this permission's position in calldoradoPermissions.
        // Example: string "000", permission at position 1, status 2 gives "0" + "2" + "0" = "020".
        // A position past the end of the string leaves it unchanged.
        if (calldoradoPermissions != null && calldoradoPermissions.contains(permission)) {
            int index = calldoradoPermissions.indexOf(permission);
            if (index < permissionStatusString.length()) {
                String tempString = permissionStatusString.substring(0, index);
                tempString += status;
                // Skipped for the last character, where nothing follows it.
                if (index < permissionStatusString.length() - 1) {
                    tempString += permissionStatusString.substring(index + 1);
                }

                DebugLog.warn("PermissionCheckActivity",
                        "updatePermissionStatusString: " + "   tempString = "
                                + tempString + ",    permission = " + permission + ",      status = "
                                + status);
                permissionStatusString = tempString;
                // SMS stats are recorded here only when the string was updated, that is, when the
                // permission belongs to calldoradoPermissions.
                recordSmsPermissionStat(permission, status);
            }
        }

        DebugLog.log("PermissionCheckActivity",
                "permissionNames.length = "
                        + permissionNames.length +
                        ",       permissionToRequest = " + Arrays.toString(
                        permissionsNeedUserInteractionList.toArray()));
        // Callers pass the index from the runtime results array and must call this before removing
        // the permission from missingPermissions, because that list is the same object checked
        // here.
        if (permissionsNeedUserInteractionList.contains(permission)) {
            // An index beyond the arrays is ignored rather than written.
            if (permissionIndex < permissionNames.length) {
                permissionNames[permissionIndex] = permission;
                permissionStatus[permissionIndex] = status;
                DebugLog.log("PermissionCheckActivity",
                        "***permissionNames: " + Arrays.deepToString(permissionNames));
            }
        }

        // On API levels above O_MR1 the call-log status is also stored under its own preference
        // key, as a string.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            if (permission.equals(Manifest.permission.READ_CALL_LOG)) {
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("newCallLogPermissionStatus", "" + status).apply();
            }
        }
    }

    /**
     * Queues one accept, deny or never-ask-again event for SEND_SMS, matching status 0, 1 or 2,
     * unless the configured SMS setting equals "a". Other permissions add nothing. The queued
     * events wait in statEvents until finishPermissionFlow broadcasts them.
     */
    private void recordSmsPermissionStat(String permission, int status) {
        if (permission.equals(Manifest.permission.SEND_SMS)) {
            smsSetting = CalldoradoApplication.getInstance(this).getConfigs().getPermissionConfig().getSmsSetting();
            if (status == PackageManager.PERMISSION_GRANTED) {
                if (!smsSetting.equals("a")) {
                    statEvents.add("wic_sms_permission_accept");
                }


            } else if (status == 1) {
                if (!smsSetting.equals("a")) {
                    statEvents.add("wic_sms_permission_deny");
                }
            } else if (status == 2) {
                if (!smsSetting.equals("a")) {
                    statEvents.add("wic_sms_permission_neveraskagain");
                }
            }
        }
    }

    /**
     * End point shared by most paths. If auto-start is still due, it hands off and returns without
     * finishing. Otherwise, unless the auto-start dialog already owns the exit, it finishes once
     * for the SMS flow, or sends the callback and queued stats once and finishes.
     */
    private void finishPermissionFlow() {
        if (shouldAskForAutoRun) {
            DebugLog.log("PermissionCheckActivity", "Now need to ask for user auto start permission.");

            handleAutoStartPermission();
        } else {
            // The auto-start dialog ends the activity through finishAutoRun, so nothing else is
            // done here.
            if (autoStartHandled) {
                return;
            }

            DebugLog.log("PermissionCheckActivity",
                    "finishActivity permissionNames = " + Arrays.toString(permissionNames) +
                            ",       permissionStatus = " + Arrays.toString(permissionStatus));
            Configs config = CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs();

            // sms handler


            if (handleSms) {
                // finishedAfterSms keeps finish from being called again when this method runs
                // repeatedly.
                if (!finishedAfterSms) {
                    DebugLog.log("PermissionCheckActivity",
                            "Closing permissionCheckActivity and starting Aftercall after sending a sms reply");
                    finishedAfterSms = true;
                    finish();
                }

            } else {
                if (!callbackSent) {
                    config.getSessionConfig().setPermissionActivityVisible(false);
                    // permissionNames is null when no request list was built, for example when
                    // only auto-start was asked for, so two empty arrays are sent.
                    if (permissionNames != null) {
                        sendPermissionCallback();
                    } else {
                        DebugLog.log("PermissionCheckActivity", "sending callback1");
                        CalldoradoPermissionHandler.sendCallback(this, new String[0], new int[0],
                                "perm.finishActivity()");
                    }


                    // Queued events go out in one broadcast and the list is emptied, so a second
                    // pass cannot resend them.
                    if (!statEvents.isEmpty()) {
                        StatsReceiver.broadCastPermissionClickEvents(this, statEvents);
                        statEvents.clear();
                    }
                    callbackSent = true;
                }
            }
            // In the SMS flow finish is called only through the finishedAfterSms branch above.
            if (!handleSms) {
                finish();
            }
        }
    }

    /**
     * Shows the overlay prompt when PermissionsUtil says it is needed, otherwise ends the flow;
     * when a dialog already exists the call only dismisses it.
     */
    private void requestOverlayPermission() {
        // Check for draw overlay permission

        if (overlayDialog == null) {
            DebugLog.log("PermissionCheckActivity", "requesting overlay permission");


            if (PermissionsUtil.shouldRequestOverlay(this)) {
                overlayDialog = PermissionsUtil

                        //Ask for permission via Dialog
                        .getOverlayDialog(PermissionCheckActivity.this, new CustomizationUtil.MaterialDialogListener() {
                            /**
                             * The dialog's Yes button has been clicked
                             *
                             * @param dialog The dialog that has been clicked
                             */
                            @Override
                            public void onButtonYes(Dialog dialog) {
                                // The settings screen is opened only on API 23 and up; below that
                                // the dialog just closes.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                                    requestOverlayPermissionFromSettings();
                                }
                                dialog.dismiss();
                                // The flag is read after requestOverlayPermissionFromSettings,
                                // which ends the flow instead of opening settings when the flag is
                                // set.
                                if (CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getPermissionConfig().isOverlayNeverAskAgain()) {
                                    StatsReceiver.broadcastStats(PermissionCheckActivity.this,
                                            "overlay_permission_neverask", null);
                                    if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                        StatsReceiver.broadcastStats(PermissionCheckActivity.this,
                                                "overlay_permission_neverask_campaign", null);
                                    }
                                }


                            }

                            /**
                             * The dialog's No button has been clicked
                             *
                             * @param dialog The dialog that has been clicked
                             */
                            @Override
                            public void onButtonNo(Dialog dialog) {
                                // Declining stores never-ask-again and turns off future overlay
                                // prompts, then either moves on to auto-start or sends the
                                // collected results and finishes.
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this)
                                        .getConfigs().getPermissionConfig().setOverlayNeverAskAgain(true);
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this)
                                        .getConfigs().getPermissionConfig().setAskForOverlay(false);
                                if (shouldAskForAutoRun) {
                                    overlayDialog.dismiss();
                                    handleAutoStartPermission();
                                } else {
                                    if (permissionNames != null) {
                                        sendPermissionCallback();
                                    } else {
                                        DebugLog.log("PermissionCheckActivity", "sending callback2");
                                        CalldoradoPermissionHandler.sendCallback(PermissionCheckActivity.this,
                                                new String[0],
                                                new int[0], "perm.onButtonNo()");

                                    }
                                    finish();
                                }
                                // The deny stats and the clearing of the pending overlay request
                                // run on both branches above.
                                StatsReceiver.broadcastStats(PermissionCheckActivity.this,
                                        "overlay_permission_deny", null);
                                if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                    StatsReceiver.broadcastStats(PermissionCheckActivity.this,
                                            "overlay_permission_deny_campaign", null);
                                }
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getSessionConfig().setOverlayRequestPending(false);
                            }
                        });

                // The first-overlay stat fires only when both the first-run and the
                // first-overlay-request flags hold.
                if (!isFinishing() && overlayDialog != null && !overlayDialog.isShowing()) {
                    if (CalldoradoApplication.getInstance(this).getConfigs().getSessionConfig().isFirstRun()) {
                        if (CalldoradoApplication.getInstance(this).getConfigs()
                                .getSessionConfig().isFirstOverlayRequest()) {
                            StatsReceiver.broadcastStats(this, "first_overlay_permission_shown", null);
                        }
                    }
                    overlayDialog.show();
                }

                // Not cancelable, so touches outside do nothing; the key listener below handles
                // back and consumes every key by returning true.
                overlayDialog.setCancelable(false);
                overlayDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // callbackSent is set first so that finishPermissionFlow, called later
                            // from onStop or onDestroy, does not send a second callback.
                            if (!keyHandled) {
                                keyHandled = true;
                                callbackSent = true;
                                // Same compaction as sendPermissionCallback, so only filled slots
                                // go into the callback. Example: names [A, null, C] with statuses
                                // [0, 0, 2] give [A, C] and [0, 2].
                                ArrayList<Integer> indexList = new ArrayList<>();
                                for (int i = 0; i < permissionNames.length; i++) {

                                    String s = permissionNames[i];
                                    if (s != null && !s.isEmpty()) {
                                        indexList.add(i);
                                    }
                                }

                                String[] grantedPermissions = new String[indexList.size()];
                                int[] grantedStatus = new int[indexList.size()];
                                if (indexList.size() > 0) {
                                    for (int i = 0; i < indexList.size(); i++) {
                                        grantedPermissions[i] = permissionNames[indexList.get(i)];
                                        grantedStatus[i] = permissionStatus[indexList.get(i)];
                                    }
                                }

                                CalldoradoApplication.getInstance(PermissionCheckActivity.this)
                                        .getConfigs().getPermissionConfig().setOverlayNeverAskAgain(true);
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this)
                                        .getConfigs().getPermissionConfig().setAskForOverlay(false);
                                // Follows the No button: never-ask-again is stored, then
                                // auto-start runs or the results are sent and the activity
                                // finishes.
                                if (shouldAskForAutoRun) {
                                    overlayDialog.dismiss();
                                    handleAutoStartPermission();
                                } else {
                                    DebugLog.log("PermissionCheckActivity", "sending callback4");
                                    CalldoradoPermissionHandler.sendCallback(PermissionCheckActivity.this,
                                            grantedPermissions, grantedStatus, "perm.onKey()");
                                    finish();
                                }

                                StatsReceiver.broadcastStats(PermissionCheckActivity.this,
                                        "overlay_permission_deny", null);
                                if (!CampaignUtil.isOrganicUser(PermissionCheckActivity.this)) {
                                    StatsReceiver.broadcastStats(PermissionCheckActivity.this,
                                            "overlay_permission_deny_campaign", null);
                                }
                                CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getSessionConfig().setOverlayRequestPending(false);
                            }
                        }
                        return true;
                    }
                });
            } else {
                finishPermissionFlow();
            }
        } else {
            // A second call while the dialog exists closes it.
            overlayDialog.dismiss();
        }
    }

    /**
     * Marks the callback as sent, copies only the filled slots of permissionNames and their
     * statuses into compact arrays, and sends them; with no filled slot it sends two empty arrays.
     */
    private void sendPermissionCallback() {
        callbackSent = true;
        ArrayList<Integer> indexList = new ArrayList<>();
        for (int i = 0; i < permissionNames.length; i++) {
            String s = permissionNames[i];
            if (s != null && !s.isEmpty()) {
                indexList.add(i);
            }
        }
        DebugLog.log("PermissionCheckActivity", "permissionNames.length = "
                + permissionNames.length + ",     indexList.size() = " + indexList.size());

        String[] grantedPermissions = new String[indexList.size()];
        int[] grantedStatus = new int[indexList.size()];
        if (indexList.size() > 0) {
            for (int i = 0; i < indexList.size(); i++) {
                grantedPermissions[i] = permissionNames[indexList.get(i)];
                grantedStatus[i] = permissionStatus[indexList.get(i)];
            }

            DebugLog.log("PermissionCheckActivity", "sending callback6");
            CalldoradoPermissionHandler.sendCallback(this, grantedPermissions,
                    grantedStatus, "perm.sendCallback() 1");
        } else {
            DebugLog.log("PermissionCheckActivity", "sending callback7");
            CalldoradoPermissionHandler.sendCallback(this, new String[0], new int[0],
                    "perm.sendCallback() 2");
        }
    }

    /**
     * synchronized together with the autoStartHandled check means the dialog is started once even
     * when finish paths overlap. shouldAskForAutoRun is cleared first so finishPermissionFlow
     * stops routing here.
     */
    private synchronized void handleAutoStartPermission() {
        DebugLog.log("PermissionCheckActivity", "handleAutoStartPermission ");

        AutoStartHelper autostartHelper = AutoStartHelper.getInstance(this);
        if (!autoStartHandled) {
            shouldAskForAutoRun = false;
            autoStartHandled = true;

            // When the helper returns no dialog, the flow ends at once through finishAutoRun.
            final Dialog dialog = autostartHelper.getAutoStartDialog(this);
            if (dialog != null) {
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode,
                                         KeyEvent keyEvent) {
                        // Back closes the dialog and ends the flow, resetting autoStartHandled
                        // before finishAutoRun; every other key is consumed as well.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dialog.dismiss();
                            autoStartHandled = false;
                            finishAutoRun();

                        }
                        return true;
                    }
                });
                dialog.show();

            } else {
                finishAutoRun();
            }
        }
    }

    /**
     * Dismisses only a dialog that is on screen.
     */
    private void dismissOverlayDialog() {
        if (overlayDialog != null && overlayDialog.isShowing()) {
            overlayDialog.dismiss();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A zero-size white layout gives the activity an empty content view, so only the dialogs
        // and system prompts are seen.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0, 0);
        LinearLayout layout = new LinearLayout(this);
        layout.setBackgroundColor(Color.WHITE);
        layout.setLayoutParams(layoutParams);
        this.setContentView(layout);

        statEvents = new StatEventList();
        // The extras pick the path: fromSearch and willIncludeCalldoPermissions shape the step
        // after runtime results, shouldAskForAutoRun adds the auto-start step, and
        // shouldOnlyAskForAutoRun skips the permission requests entirely.
        fromSearch = getIntent().getBooleanExtra("fromSearch", false);
        fromSource = getIntent().getStringExtra("from");
        willIncludeCalldoPermissions =
                getIntent().getBooleanExtra("willIncludeCalldoPermissions", true);
        shouldAskForAutoRun = getIntent().getBooleanExtra("shouldAskForAutoRun", false);
        boolean onlyAskForAutoRun = getIntent().getBooleanExtra("shouldOnlyAskForAutoRun", false);

        // With only auto-start requested no list is built, so finishPermissionFlow either opens
        // the auto-start dialog or sends an empty callback and finishes.
        if (onlyAskForAutoRun) {
            finishPermissionFlow();
        } else {
            // Get the permissions to request from the intent extra data
            DebugLog.log("PermissionCheckActivity",
                    "onCreate() shouldAskForAutorun: " + shouldAskForAutoRun);
            calldoradoPermissions =
                    (ArrayList<String>) getIntent().getSerializableExtra("calldoradoPermissions");

            // askAgainPermissionList only decides the route below; the permissions actually
            // requested come from the list built in initPermissionLists.
            ArrayList<String> permissionsMissingList = (ArrayList<String>) getIntent()
                    .getSerializableExtra("askAgainPermissionList");

            // Defaults to three zero characters when nothing has been saved;
            // updatePermissionStatus edits this string by position.
            permissionStatusString =
                    PreferenceManager.getDefaultSharedPreferences(PermissionCheckActivity.this)
                            .getString("permissionDeniedDoNotAskAgainStatus", "000");
            // May already end the flow and call finish; onCreate still continues below.
            initPermissionLists(calldoradoPermissions);
            handleSms = getIntent().getBooleanExtra("handleSms", false);
            if (handleSms) {
                smsSetting = CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getPermissionConfig().getSmsSetting();
                DebugLog.log("PermissionCheckActivity",
                        "PermissionCheckActivity started from WIC sms functionality");

                // In the SMS flow the first entry of calldoradoPermissions is the one checked. If
                // it was refused with never ask again and is still not granted, it is removed,
                // which shifts the positions updatePermissionStatus looks up in this list.
                if (PreferenceManager.getDefaultSharedPreferences(
                        PermissionCheckActivity.this).getBoolean("smsPermissionDeniedDoNotAskAgain", false)
                        && !PermissionRequestHelper
                        .isPermissionGranted(this, calldoradoPermissions.get(0))) {
                    DebugLog.log("PermissionCheckActivity",
                            "may not ask for sms permission again. Using the 10 second delay of "
                                    + "aftercall to grant time to send the sms manually");
                    // Can't ask for sms permission again, so remove the permission
                    calldoradoPermissions.remove(0);
                    // continue to cd overlay
                } else if (PermissionRequestHelper
                        .isPermissionGranted(this, calldoradoPermissions.get(0))) {
                    // Already granted, so nothing is asked; no callback is sent on this path
                    // because handleSms keeps finishPermissionFlow from sending one.
                    finishImmediately = true;
                }
            }


            // Finish immediately if we handle sms and permission is already granted.

            if (finishImmediately) {
                finish();
            } else if (permissionsMissingList == null || permissionsMissingList.isEmpty()) {
                // An empty or absent ask-again list goes straight to the overlay step; otherwise
                // the runtime permission dialog comes first.
                requestOverlayPermission();
            } else {
                requestMissingPermissions();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen has returned, so onStop may end the flow again.
        waitingForResult = false;

        // Stops the watcher without a relaunch, since the activity is already back in front.
        if (overlayWatcherThread.isAlive()) {
            DebugLog.log("PermissionCheckActivity", "onActivityResult: ALIVE");
            overlayCheckActive = false;
        }

        DebugLog.log("PermissionCheckActivity", "onActivityResult." +
                "     requestcode = " + requestCode + ",       resultcode = " + resultCode);
        // This fixed code ends the auto-start step; resetting autoStartHandled lets later
        // finishPermissionFlow calls run past the early return.
        if (requestCode == 154366743) {
            autoStartHandled = false;
            finishAutoRun();
        } else if (requestCode == permissionRequestCode) {
            // permissionRequestCode was set here by requestOverlayPermissionFromSettings to the
            // missing-list size plus 56.
            DebugLog.log("PermissionCheckActivity", "feedback from overlay permission");


            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                // Recovers the missing-list size minus one. Example: three missing entries gave
                // code 59, so permissionIndex is 2, the last entry.
                final int permissionIndex = permissionRequestCode - 57;
                // finishPermissionFlow runs first but does not return, and the overlay bookkeeping
                // below still runs.
                if (missingPermissions == null) {
                    // Close the activity now we have asked all the calldoradoPermissions.
                    finishPermissionFlow();
                }
                DebugLog.log("PermissionCheckActivity",
                        "permissionNames.length() = " + permissionNames.length);

                // The overlay slot gets the settings action name in place of a permission name, so
                // it shows up in the callback. A slot that already holds another permission is kept,
                // and the overlay gets a new last slot.
                if (permissionNames[overlayPermissionIndex] != null && !permissionNames[overlayPermissionIndex].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    // Example: permissionNames [A, B] with slot 0 holding A: the index becomes 2,
                    // both arrays grow to length 3, and slot 2 receives the action name.
                    overlayPermissionIndex = permissionNames.length;
                    permissionNames = Arrays.copyOf(permissionNames, overlayPermissionIndex + 1);
                    permissionStatus = Arrays.copyOf(permissionStatus, overlayPermissionIndex + 1);
                }
                permissionNames[overlayPermissionIndex] = Settings.ACTION_MANAGE_OVERLAY_PERMISSION;
                DebugLog.log("PermissionCheckActivity",
                        "SecurityChecker.canDrawWic() ? "
                                + PermissionChecker.canDrawWic(this));
                // The grant is read from PermissionChecker rather than from resultCode.
                if (!PermissionChecker.canDrawWic(this)) {
                    StatsReceiver
                            .broadcastStats(this, "overlay_permission_deny", null);
                    if (!CampaignUtil.isOrganicUser(this)) {
                        StatsReceiver.broadcastStats(this,
                                "overlay_permission_deny_campaign", null);
                    }
                    FabricReporter.broadcastForFabric(this, "permission_overlay_no");
                    // A denied overlay gets status 1 and never-ask-again, then the flow ends;
                    // saveStatusAndFinish below runs finishPermissionFlow again, which sends
                    // nothing new because callbackSent is already set.
                    permissionStatus[overlayPermissionIndex] = 1;
                    DebugLog.log("PermissionCheckActivity", "Overlay permission denied");
                    CalldoradoApplication.getInstance(PermissionCheckActivity.this)
                            .getConfigs().getPermissionConfig().setOverlayNeverAskAgain(true);
                    finishPermissionFlow();
                } else // The permission to draw over other applications is granted
                {
                    StatsReceiver.broadcastStats(this, "overlay_permission_accept",
                            null);
                    if (!CampaignUtil.isOrganicUser(this)) {
                        StatsReceiver
                                .broadcastStats(this,
                                        "overlay_permission_accept_campaign", null);
                    }
                    if (CalldoradoApplication.getInstance(this).getConfigs().getSessionConfig().isFirstRun()) {
                        if (CalldoradoApplication.getInstance(this).getConfigs().getSessionConfig().isFirstOverlayRequest()) {
                            StatsReceiver
                                    .broadcastStats(this,
                                            "first_overlay_permission_accept",
                                            null);
                        }
                    }
                    FabricReporter.broadcastForFabric(this, "permission_overlay_yes");
                    permissionStatus[overlayPermissionIndex] = PackageManager.PERMISSION_GRANTED;
                    DebugLog.log("PermissionCheckActivity", "Overlay permission granted");
                    // On a grant, the entry at permissionIndex leaves the missing list only when
                    // that index is in range.
                    if (missingPermissions != null) {

                        if (missingPermissions != null &&
                                missingPermissions.size() > permissionIndex && permissionIndex >= 0) {
                            missingPermissions.remove(permissionIndex);
                        }
                        DebugLog.log("PermissionCheckActivity", "overlay.feedback." +
                                "     permissionsMissingList.size() = " + missingPermissions.size());
                    }
                }
                // Both outcomes clear the pending flag, refresh settings and save the status
                // string before the flow ends.
                CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getSessionConfig().setOverlayRequestPending(false);
                PermissionsUtil.updateSettings(this, new SettingFlag(1));
                saveStatusAndFinish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result, which the platform delivers when the request is interrupted, is ignored
        // and the activity keeps waiting.
        if (grantResults == null || grantResults.length == 0) {
            return;
        }

        Configs config = CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs();
        DebugLog.log("PermissionCheckActivity", "onRequestPermissionResult." +
                "  requestCode = " + requestCode + ",         permissions = " + Arrays.toString(permissions) +
                ",        grantResults = " + Arrays.toString(grantResults));
        // Only results for the current request code are processed; the settings refresh at the end
        // runs for any code.
        if (requestCode == permissionRequestCode) {

            // removeOffset counts entries already removed in this loop, so each result maps to its
            // current position. With code 57 and all of [A, B, C] granted, every result maps to
            // position 0, and A, then B, then C are removed in turn.
            int removeOffset = 0;
            for (int i = 0; i < grantResults.length; i++) {
                // Position in the missing list, shifted by the entries already removed
                int selectedPermission = permissionRequestCode - 57 + i;
                selectedPermission -= removeOffset;
                // The overlay action name can appear among the results; it never counts as granted
                // or denied here and only sets overlayPermissionIndex.
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED
                        && !permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    DebugLog.log("PermissionCheckActivity",
                            "granted: " + permissions[i] + ",    i = " + i);

                    // Each known granted permission fires its own yes event; unknown ones are only
                    // logged.
                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            FabricReporter.broadcastForFabric(this, "permission_location_yes");
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            FabricReporter.broadcastForFabric(this, "permission_phone_yes");
                            IntentUtil.sendFirebaseEventIfPossible(this,
                                    "cdo_phone_accepted",
                                    IntentUtil.EXTERNAL_BROADCAST_TYPE.firebase,
                                    "phone permission accepted in cdo");

                            break;
                        case Manifest.permission.WRITE_CONTACTS:
                            FabricReporter.broadcastForFabric(this, "permission_contacts_yes");
                            break;
                        // A granted SEND_SMS finishes at once and returns, so later results in the
                        // array are not processed and the status string is not saved.
                        case Manifest.permission.SEND_SMS:
                            config.getPermissionConfig().setSmsPermissionStatus(PackageManager.PERMISSION_GRANTED);
                            smsPermissionResult = PackageManager.PERMISSION_GRANTED;
                            recordSmsPermissionStat(permissions[i], PackageManager.PERMISSION_GRANTED);
                            finish();
                            return;
                        case Manifest.permission.READ_CALL_LOG:
                            FabricReporter
                                    .broadcastForFabric(this, "permission_READ_CALL_LOG_yes");
                            break;
                        default:
                            DebugLog.log("PermissionCheckActivity", " " +
                                    "Stats not sent for unknown permission -perm granted");

                    }
                    if (missingPermissions != null) {
                        DebugLog.log("PermissionCheckActivity",
                                "removing permission: " + permissions[i] +
                                        " from missing permissions list,     permissionsMissing.size() = " +
                                        missingPermissions.size() + ",    selectedPosition = " + selectedPermission);
                        // updatePermissionStatus must run before the removal, because it checks
                        // membership in the same list object. The size check skips positions that
                        // are already gone.
                        if (missingPermissions.size() > selectedPermission) {
                            updatePermissionStatus(permissions[i],
                                    PackageManager.PERMISSION_GRANTED, i);
                            missingPermissions.remove(selectedPermission);
                            removeOffset++;
                        }
                    }
                } else if (grantResults[i] == PackageManager.PERMISSION_DENIED
                        && !permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    DebugLog.log("PermissionCheckActivity",
                            "denied: " + permissions[i] + ",    i = " + i);

                    switch (permissions[i]) {
                        case Manifest.permission.ACCESS_COARSE_LOCATION:
                            DebugLog.log("PermissionCheckActivity", "updatePermissionStatusString:");
                            FabricReporter.broadcastForFabric(this, "permission_location_no");
                            break;
                        case Manifest.permission.READ_PHONE_STATE:
                            FabricReporter.broadcastForFabric(this, "permission_phone_no");
                            break;
                        case Manifest.permission.WRITE_CONTACTS:
                            FabricReporter.broadcastForFabric(this, "permission_contacts_no");
                            break;
                        case Manifest.permission.SEND_SMS:
                            DebugLog.log("PermissionCheckActivity", "SEND_SMS permission rejected by user.");
                            // A rationale of true means the user can still be asked (status 1);
                            // false right after a denial is taken as never ask again (status 2).
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                                smsPermissionResult = 1;
                                recordSmsPermissionStat(permissions[i], 1);
                            } else {
                                smsPermissionResult = 2;
                                recordSmsPermissionStat(permissions[i], 2);
                            }
                            config.getPermissionConfig().setSmsPermissionStatus(smsPermissionResult);
                            break;
                        case Manifest.permission.READ_CALL_LOG:
                            FabricReporter.broadcastForFabric(this, "permission_READ_CALL_LOG_no");
                            break;
                    }

                    DebugLog.log("PermissionCheckActivity", "handleSms = " + handleSms);
                    // In the SMS flow denials are recorded only through the SMS stats above; the
                    // status arrays and the missing list stay unchanged.
                    if (!handleSms) {
                        if (ActivityCompat
                                .shouldShowRequestPermissionRationale(this, permissions[i])) {
                            /*
                            The permission was denied, but the user
                            can still be asked again.
                             */
                            updatePermissionStatus(permissions[i], 1,
                                    i);
                        } else
                        /*
                         Now we know that never ask again
                         was pressed by the user while the
                         permission dialog was shown.
                          */ {
                            updatePermissionStatus(permissions[i],
                                    2, i);
                        }
                        if (missingPermissions != null) {
                            DebugLog.log("PermissionCheckActivity",
                                    "removing permission: " +
                                            permissions[i] + " from missing permissions list,     permissionsMissing.size() = " +
                                            missingPermissions.size() + ",    selectedPosition = " + selectedPermission);
                            if (missingPermissions.size() > selectedPermission) {
                                missingPermissions.remove(selectedPermission);
                                removeOffset++;
                            }
                        }
                    }

                } else if (permissions[i].equals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION)) {
                    overlayPermissionIndex = i;
                }
            }

            // Saved before the next step is chosen, so an exit path that does not save still keeps
            // these results.
            if (willIncludeCalldoPermissions) {
                PreferenceManager.getDefaultSharedPreferences(
                        getBaseContext()).edit().putString
                        ("permissionDeniedDoNotAskAgainStatus",
                                permissionStatusString).apply();
            }

            if (missingPermissions != null) {
                DebugLog.log("PermissionCheckActivity",
                        "permissionsMissingList.size() = " + missingPermissions.size());


                // Only go on to the overlay permission when phone was granted
                if (missingPermissions.contains(Manifest.permission.READ_PHONE_STATE) ||
                        fromSearch ||
                        !willIncludeCalldoPermissions ||
                        !PermissionsUtil.isPermissionOnManifest(this,
                                Manifest.permission.SYSTEM_ALERT_WINDOW)) {

                    for (String p : missingPermissions) {
                        DebugLog.warn("PermissionCheckActivity",
                                "Permission denied after request: " + p);
                    }
                    DebugLog.log("PermissionCheckActivity",
                            "permissionNames.length1 = " + permissionNames.length);
                    DebugLog.log("PermissionCheckActivity",
                            "permissionNames.length2 = " + permissionNames.length);
                    // Reached when phone state is still missing, the flow came from search, the
                    // include flag is off, or the manifest lacks SYSTEM_ALERT_WINDOW.
                    saveStatusAndFinish();
                    // Close the activity now we have asked all the calldoradoPermissions.
                } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M &&
                        !fromSearch) {
                    boolean cantDraw = !Settings.canDrawOverlays(this);
                    boolean neverAskAgain = CalldoradoApplication.getInstance(
                            PermissionCheckActivity.this)
                            .getConfigs().getPermissionConfig().isOverlayNeverAskAgain();
                    boolean hasClickedEnable = CalldoradoApplication.getInstance(
                            PermissionCheckActivity.this).getConfigs()
                            .getClientConfig().hasClickedEnable();
                    // The overlay is asked for only when it is not yet granted, was not declined
                    // before, and the client has clicked enable; otherwise the flow ends with the
                    // results saved.
                    if (cantDraw && !neverAskAgain && hasClickedEnable) {
                        DebugLog.log("PermissionCheckActivity", "triggering overlay permission");
                        requestOverlayPermission();
                    } else {
                        saveStatusAndFinish();
                    }

                } else {
                    DebugLog.log("PermissionCheckActivity", "all permissions granted");
                    saveStatusAndFinish();
                }

            }
        }

        // Runs after every non-empty result in the non-SMS flow, except a granted SEND_SMS, which
        // returned earlier.
        if (!handleSms) {
            PermissionsUtil.updateSettings(this, new SettingFlag(1));
        }
    }

    /**
     * Persists the status string when the include flag is set, then ends the flow; onBackPressed's
     * other branch ends through finishActivityWithLog without this save.
     */
    public void saveStatusAndFinish() {
        if (willIncludeCalldoPermissions) {
            PreferenceManager.getDefaultSharedPreferences(
                    getBaseContext()).edit().putString
                    ("permissionDeniedDoNotAskAgainStatus",
                            permissionStatusString).apply();
        }
        finishPermissionFlow();
    }

    /**
     * Ends the flow without saving the status string first.
     */
    public void finishActivityWithLog() {
        DebugLog.log("PermissionCheckActivity", "Finishing activity");
        finishPermissionFlow();
    }

    /**
     * Closes the auto-start step: clears the flag, sends two empty arrays whatever results were
     * collected, and finishes. This send neither checks nor sets callbackSent.
     */
    public void finishAutoRun() {
        shouldAskForAutoRun = false;

        DebugLog.log("PermissionCheckActivity", "sending callback0");
        CalldoradoPermissionHandler.sendCallback(this, new String[0],
                new int[0], "perm.finishAutoRun()");
        finish();
    }

    @Override
    public void onBackPressed() {
        // Both lists non-null and empty, which is one list once initPermissionLists has run, means
        // every request was answered, so the status string is saved; otherwise the flow ends
        // without saving.
        if (permissionsNeedUserInteractionList != null &&
                permissionsNeedUserInteractionList.size() == 0 &&
                missingPermissions != null &&
                missingPermissions.size() == 0) {
            saveStatusAndFinish();
        } else {
            finishActivityWithLog();
        }
    }


    @Override
    protected void onStop() {
        DebugLog.log("PermissionCheckActivity", "finishActivity onStop()");
        CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getSessionConfig().setPermissionActivityVisible(false);
        // While the overlay settings screen covers the activity, onStop must not end the flow; the
        // auto-start and SMS flows end through their own paths.
        if (!waitingForResult) {
            if (!shouldAskForAutoRun && !handleSms) {
                DebugLog.log("PermissionCheckActivity", "Finishing PermissionCheckActivity from onStop()");
                finishPermissionFlow();
            }
        }
        super.onStop();

    }

    @Override
    protected void onStart() {
        // Marks the activity visible in the session config before the superclass call; onStop and
        // onDestroy clear it.
        CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getSessionConfig().setPermissionActivityVisible(true);
        super.onStart();

    }


    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();

        DebugLog.log("PermissionCheckActivity", "onResume: ");
        try {
            // Coming back to the activity, by the watcher's relaunch or by the user, stops the
            // watcher; any exception here is swallowed.
            if (overlayWatcherThread.isAlive()) {
                DebugLog.log("PermissionCheckActivity", "onActivityResult: ALIVE");
                overlayCheckActive = false;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests the permissions that still need user interaction.
     */
    public void requestMissingPermissions() {
        if (permissionsNeedUserInteractionList == null) {
            return;
        }
        for (String p : permissionsNeedUserInteractionList) {
            DebugLog.log("PermissionCheckActivity", "Perm: " + p);
        }

        // An empty list sends no request, so the activity waits for back, stop or destroy to end
        // it. Code 57 is the base that onRequestPermissionsResult subtracts to map each result to
        // its list position.
        if (!permissionsNeedUserInteractionList.isEmpty()) {
            permissionRequestCode = 57;
            ActivityCompat
                    .requestPermissions(this, permissionsNeedUserInteractionList
                                    .toArray(new String[permissionsNeedUserInteractionList.size()]),
                            permissionRequestCode);
        }
    }

    /**
     * Opens the settings menu so the user can enable the permissions for us.
     */
    public void requestOverlayPermissionFromSettings() {
        // Check to enable bubble drawing rights for application
        if (!CalldoradoApplication.getInstance(PermissionCheckActivity.this)
                .getConfigs().getPermissionConfig().isOverlayNeverAskAgain()) {
            try {

                // Set before settings is started so the onStop that follows does not end the flow.
                waitingForResult = true;
                // Subtracting -56 adds 56: three missing entries give code 59, which
                // onActivityResult turns back into index 2 by subtracting 57.
                permissionRequestCode = missingPermissions.size() - -56;

                startActivityForResult(
                        new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getPackageName())),
                        permissionRequestCode);
                // The watcher polls the grant while settings is open and brings this activity back
                // once it is given.
                overlayWatcherThread.start();

            } catch (ActivityNotFoundException ignored) {

            }

        } else {
            // With never-ask-again set, settings is not opened and the flow ends.
            finishPermissionFlow();
        }
    }

    @Override
    public void onDestroy() {
        DebugLog.log("PermissionCheckActivity", "Saving shared preferences at onDestroy()");
        CalldoradoApplication.getInstance(PermissionCheckActivity.this).getConfigs().getSessionConfig().setPermissionActivityVisible(false);
        // Last chance to send the callback if no earlier path did, with callbackSent preventing a
        // repeat; the dialog is then dismissed and released.
        finishPermissionFlow();
        dismissOverlayDialog();
        if (overlayDialog != null) {
            if (overlayDialog.isShowing()) {
                overlayDialog.dismiss();
            }
            overlayDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Polls the overlay grant every 200 ms, at most 100 times (about 20 seconds), for as long as
     * overlayCheckActive stays true.
     */
    Thread overlayWatcherThread = new Thread() {
        @Override
        public void run() {
            int counter = 0;
            while (!Settings.canDrawOverlays(PermissionCheckActivity.this) &&
                    overlayCheckActive && counter < 100) {
                counter++;
                try {
                    DebugLog.log("PermissionCheckActivity", "run: still no permission");
                    // An interrupt is only logged, and the loop goes on polling.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            try {
                // Relaunches only when the loop ended because the grant arrived: a counter of 100
                // means it timed out, and a cleared flag means the activity already came back.
                // Example: a grant seen before the 15th poll leaves counter at 14, so the activity
                // is relaunched.
                if (overlayCheckActive && counter < 100) {
                    Intent intent = new Intent(PermissionCheckActivity.this,
                            PermissionCheckActivity.class);

                    // Brings the existing PermissionCheckActivity back to the top
                    intent.putExtra("from_overlay", true);
                    intent
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
}
