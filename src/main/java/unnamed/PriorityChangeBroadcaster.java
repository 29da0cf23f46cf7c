package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;
import com.calldorado.util.crypt.EncryptionPool;

import java.security.SecureRandom;
import java.util.List;

public class PriorityChangeBroadcaster {

    private static final String LOG_TAG = "PriorityChangeBroadcaster";

    /**
     * Broadcasts the encrypted init status and package snapshot to this app's SDK receivers.
     */
    public PriorityChangeBroadcaster(Context context, String from) {
        ClogLogger.logDebug(LOG_TAG, "from = " + from);
        broadcastPriorityChange(context, null, null, true);
    }

    /**
     * Broadcasts the device ID of this app to this app's SDK receivers.
     */
    public PriorityChangeBroadcaster(Context context, String callerPackage, String callerAction) {
        ClogLogger.logDebug(LOG_TAG, "from 2 tag = " + callerPackage + ", action = " + callerAction);
        broadcastPriorityChange(context, callerPackage, callerAction, false);
    }

    /**
     * With fromPacemaker set, sends the encrypted package data as PACEMAKER broadcasts.
     * Otherwise sends the device ID, the caller and this package name, either with
     * callerAction or as CDOID and WHITELABEL_ID broadcasts.
     */
    private void broadcastPriorityChange(Context context, String callerPackage, String callerAction,
                                         boolean fromPacemaker) {

        ClogLogger.logInfo(LOG_TAG, "*****************Broadcasting prio change********************");

        if (fromPacemaker) {

            // PARKED(core:pacemaker) InitStatus initStatus = CalldoradoApplication.getInstance(context).getInitManager().getStatus();
            // PARKED(core:pacemaker) PackageSnapshot packageSnapshot =
                    // PARKED(core:pacemaker) CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getPackageSnapshot();

            // PARKED(core:pacemaker) SyncPayload sPC = new SyncPayload();
            // PARKED(core:pacemaker) sPC.setInitStatus(initStatus);
            // PARKED(core:pacemaker) sPC.setPackageSnapshot(packageSnapshot);

            // PARKED(core:pacemaker) byte[] iv = new byte[16];
            // PARKED(core:pacemaker) new SecureRandom().nextBytes(iv);
            // PARKED(core:pacemaker) byte[] packageData = EncryptionPool.getEncryption("ENCRYPTION_KEY_PLACEHOLDER",
                    // PARKED(core:pacemaker) "ENCRYPTION_SECRET_PLACEHOLDER".getBytes(), iv, null).execute(
                    // PARKED(core:pacemaker) SyncPayload.toJson(sPC).toString().getBytes()
            // PARKED(core:pacemaker) );

            // PARKED(core:pacemaker) Intent intentC = new Intent("com.calldorado.android.intent.PACEMAKER");
            // PARKED(core:pacemaker) intentC.putExtra("CALLDORADO_PACKAGES_EXTRA", packageData);
            // PARKED(core:pacemaker) intentC.putExtra("CALLDORADO_PACKAGES_EXTRA_2", iv);
            // PARKED(core:pacemaker) intentC.putExtra("CALLDORADO_PACKAGES_EXTRA_3",
                    // PARKED(core:pacemaker) CalldoradoApplication.getInstance(context).getConfigs()
                            // PARKED(core:pacemaker) .getClientConfig().getAppKey());
            // PARKED(core:pacemaker) sendToReceivers(context, intentC);

            // PARKED(core:pacemaker) Intent intentC2 = new Intent("PACEMAKER");
            // PARKED(core:pacemaker) intentC2.putExtra("PACKAGES_EXTRA", packageData);
            // PARKED(core:pacemaker) intentC2.putExtra("PACKAGES_EXTRA_2", iv);
            // PARKED(core:pacemaker) intentC2.putExtra("PACKAGES_EXTRA_3",
                    // PARKED(core:pacemaker) CalldoradoApplication.getInstance(context).getConfigs()
                            // PARKED(core:pacemaker) .getClientConfig().getAppKey());
            // PARKED(core:pacemaker) sendToReceivers(context, intentC2);
            return;

        }

        Configs configs = CalldoradoApplication.getInstance(context).getConfigs();

        Intent idIntent = null;

        // answer with the action that was received
        if (callerAction != null)
        {
            idIntent = new Intent(callerAction);
            idIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", configs.getCommunicationConfig().getDeviceId());
            idIntent.putExtra("PACKAGES_EXTRA_4", configs.getCommunicationConfig().getDeviceId());

            idIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerPackage);
            idIntent.putExtra("PACKAGES_EXTRA_5", callerPackage);

            idIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            idIntent.putExtra("PACKAGES_EXTRA_6", context.getPackageName());

            sendToReceivers(context, idIntent);
        } else {
            idIntent = new Intent("com.calldorado.android.intent.CDOID");
            idIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", configs.getCommunicationConfig().getDeviceId());
            idIntent.putExtra("PACKAGES_EXTRA_4", configs.getCommunicationConfig().getDeviceId());

            idIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerPackage);
            idIntent.putExtra("PACKAGES_EXTRA_5", callerPackage);

            idIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            idIntent.putExtra("PACKAGES_EXTRA_6", context.getPackageName());
            sendToReceivers(context, idIntent);

            // WHITELABEL_ID
            Intent whitelabelIntent = new Intent("WHITELABEL_ID");
            whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_4", configs.getCommunicationConfig().getDeviceId());
            whitelabelIntent.putExtra("PACKAGES_EXTRA_4", configs.getCommunicationConfig().getDeviceId());

            whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerPackage);
            whitelabelIntent.putExtra("PACKAGES_EXTRA_5", callerPackage);

            whitelabelIntent.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            whitelabelIntent.putExtra("PACKAGES_EXTRA_6", context.getPackageName());
            sendToReceivers(context, whitelabelIntent);
        }
    }

    /**
     * Sends the intent explicitly to every receiver of this app that matches it.
     */
    public static void sendToReceivers(Context context, Intent intent) {

        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);


        if (resInfoList != null) {
            ClogLogger.logDebug(LOG_TAG, "receiverMatches=" + resInfoList.size());
            ClogLogger.logDebug(LOG_TAG, "intent=" + intent.toString());
            for (ResolveInfo resolveInfo : resInfoList) {
                ClogLogger.logDebug(LOG_TAG, "resolveInfo=" + resolveInfo.toString());
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name);
                intent.setComponent(comp);
                context.sendBroadcast(intent);
            }
        }
    }
}
