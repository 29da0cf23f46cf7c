/*
 * Handles the device ID broadcasts exchanged between apps that embed the SDK, as one link in a
 * receiver chain. handleIntent takes the CDOID action, or WHITELABEL_ID when white-label is
 * enabled, and hands anything else to nextReceiver. readIntentExtras reads the sender's device ID,
 * caller package and sender package. It then adopts the sender's ID, sends this app's ID back
 * through PriorityChangeBroadcaster, or generates its own ID after a delay. Once an ID is set,
 * resumeFromUpgrade resumes a paused init or upgrade.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.InitSdkReceiver;
import com.calldorado.log.ClogLogger;
import com.calldorado.services.CalldoradoJobSchedulerService;
import com.calldorado.util.UpgradeUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class DeviceIdReceiver extends AbstractReceiver {

    private static final String LOG_TAG = "ylI";

    private String deviceId;
    private String callerPackage;
    private String senderPackage;

    public DeviceIdReceiver(Context context) {
        super(context);
    }

    /**
     * Clears the resume-sync flag before resuming, so each pending resume runs only once. Init is
     * resumed when the caller was the init receiver, otherwise the upgrade. callerPackage must be
     * non-null here.
     */
    private void resumeFromUpgrade(String logMessage) {
        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        if (configs.getCommunicationConfig().isResumeSync()) {
            ClogLogger.logDebug(LOG_TAG, logMessage);
            configs.getCommunicationConfig().setResumeSync(false);
            if(callerPackage.equals(InitSdkReceiver.TAG)) {
                UpgradeUtil.resumeInit(context,intent);
            } else {
                UpgradeUtil.resumeUpgrade(context);
            }
        }
    }

    @Override public void handleIntent(Intent intentExtra) {

        // The intent must carry an action, since getAction is compared directly.
        if (intentExtra.getAction().equals("com.calldorado.android.intent.CDOID") || (intentExtra.getAction().equals("WHITELABEL_ID") && CalldoradoApplication.getInstance(context).getConfigs().getCommunicationConfig().isWhiteLabelEnabled())) {
            ClogLogger.logDebug(LOG_TAG, "Processing intent ..." + intentExtra.getAction());
            this.intent = intentExtra;
            readIntentExtras();
        } else {
            if (nextReceiver != null) {
                nextReceiver.handleIntent(intentExtra);
            }
        }
    }

    public void readIntentExtras() {

        deviceId = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_4");
        callerPackage = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_5");
        senderPackage = intent.getStringExtra("CALLDORADO_PACKAGES_EXTRA_6");

        // The plain PACKAGES_EXTRA keys are read only when the prefixed key is absent, matching
        // the pair of keys PriorityChangeBroadcaster writes.
        if (deviceId == null) deviceId = intent.getStringExtra("PACKAGES_EXTRA_4");
        if (callerPackage == null) callerPackage = intent.getStringExtra("PACKAGES_EXTRA_5");
        if (senderPackage == null) senderPackage = intent.getStringExtra("PACKAGES_EXTRA_6");

        ComponentName compName = intent.getComponent();
        if (compName != null) ClogLogger.logDebug(LOG_TAG, "Received component = " + compName.toString());
        final Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
        // An intent with no sender package is ignored from here on.
        if (senderPackage == null) {
            return;
        }
        //from ITSELF
        if (senderPackage.equals(context.getPackageName())) {
            ClogLogger.logInfo(LOG_TAG, "From ITSELF... " + callerPackage);
            if (configs.getCommunicationConfig().getDeviceId() == null) {
                // generate a device ID after a delay if none has been set by then
                Timer t = new Timer();
                // The 3000 ms wait gives other apps a chance to supply an ID first. The null check
                // is repeated inside the task because an ID may have been copied in during the
                // wait, and only then is a random UUID stored.
                t.schedule(new TimerTask() {
                    @Override public void run() {
                        if (configs.getCommunicationConfig().getDeviceId() == null) {
                            configs.getCommunicationConfig().setDeviceId(UUID.randomUUID().toString());
                            resumeFromUpgrade("INIT - deviceId ORIGINAL " + configs.getCommunicationConfig().getDeviceId());

                        }

                    }
                }, 3000);
            } else if (isFromScheduler()) {
                // This app's own broadcast, triggered by the scheduler while an ID already exists,
                // only resumes pending work, again after 3000 ms.
                Timer t = new Timer();
                t.schedule(new TimerTask() {
                    @Override public void run() {
                        resumeFromUpgrade("Resuming UPGRADE " + callerPackage);
                    }
                }, 3000);
            }
        } else {
            ClogLogger.logInfo(LOG_TAG, "From OTHER app = " + senderPackage + ", called from = " + callerPackage);
            // from OTHER app
            if (deviceId == null) {
                // sender has no device ID yet - broadcast ours
                ClogLogger.logDebug(LOG_TAG, "App with NULL deviceId " + callerPackage);
                // A sender without an ID gets this app's ID, addressed back to callerPackage on
                // the same action.
                new PriorityChangeBroadcaster(context, callerPackage, intent.getAction());
            }
            else if (isFromScheduler()) {
                // Scheduler-triggered broadcasts never overwrite the local ID. On a mismatch this
                // app only announces its own ID.
                if (!deviceId.equals(configs.getCommunicationConfig().getDeviceId())) {
                    // broadcast our device ID back
                    ClogLogger.logDebug(LOG_TAG, "Apps with DIFFERENT deviceIds " + callerPackage);
                    new PriorityChangeBroadcaster(context, LOG_TAG, intent.getAction());
                } else {
                    ClogLogger.logDebug(LOG_TAG, "Apps with SAME deviceId " + callerPackage);
                }
            } else {
                // In all other cases the sender's ID wins. It is copied in when none is set, which
                // also resumes pending work, or it replaces a different local ID without resuming.
                if (configs.getCommunicationConfig().getDeviceId() == null) {
                    // take over the sender's device ID
                    configs.getCommunicationConfig().setDeviceId(deviceId);
                    resumeFromUpgrade("INIT - deviceId COPIED " + deviceId);

                } else if (!deviceId.equals(configs.getCommunicationConfig().getDeviceId())) {
                    // replace our device ID with the sender's
                    configs.getCommunicationConfig().setDeviceId(deviceId);
                    ClogLogger.logDebug(LOG_TAG, "UPGRADE - deviceId REPLACED  " + deviceId);
                }
            }
        }
    }


    /**
     * Matches the upgrade utility tag or the simple class name of the job scheduler service.
     * callerPackage must be non-null.
     */
    public boolean isFromScheduler() {
        return callerPackage.equals(UpgradeUtil.TAG) || callerPackage.equals(
                CalldoradoJobSchedulerService.class.getSimpleName());
    }

}
