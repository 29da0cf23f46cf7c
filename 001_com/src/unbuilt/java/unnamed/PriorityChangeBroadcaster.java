package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.Configs;
import com.calldorado.util.crypt.EncryptionPool;

import java.security.SecureRandom;
import java.util.List;

public class PriorityChangeBroadcaster {

    private static final String LOG_TAG = "yH6";

    /**
     * Broadcasts the encrypted init status and package snapshot to other SDK apps.
     */
    public PriorityChangeBroadcaster(Context context, String from) {
        DebugLogger.debug(LOG_TAG, "from = " + from);
        broadcastPriorityChange(context, null, null, true);
    }

    /**
     * Broadcasts the device ID of this app to other SDK apps.
     */
    public PriorityChangeBroadcaster(Context context, String callerPackage, String callerAction) {
        DebugLogger.debug(LOG_TAG, "from 2 tag = " + callerPackage + ", action = " + callerAction);
        broadcastPriorityChange(context, callerPackage, callerAction, false);
    }

    /**
     * With fromPacemaker set, sends the encrypted package data as PACEMAKER broadcasts.
     * Otherwise sends the device ID, the caller and this package name, either with
     * callerAction or as CDOID and WHITELABEL_ID broadcasts.
     */
    private void broadcastPriorityChange(Context context, String callerPackage, String callerAction,
                                         boolean fromPacemaker) {

        DebugLogger.info(LOG_TAG, "*****************Broadcasting prio change********************");

        if (fromPacemaker) {

            InitStatus initStatus = CalldoradoApplication.getInstance(context).getInitManager().getStatus();
            PackageSnapshot packageSnapshot =
                    CalldoradoApplication.getInstance(context).getConfigs().getHostAppConfig().getPackageSnapshot();

            SyncPayload sPC = new SyncPayload();
            sPC.setInitStatus(initStatus);
            sPC.setPackageSnapshot(packageSnapshot);

            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] packageData = EncryptionPool.getEncryption("ENCRYPTION_KEY_PLACEHOLDER",
                    "ENCRYPTION_SECRET_PLACEHOLDER".getBytes(), iv, null).execute(
                    SyncPayload.toJson(sPC).toString().getBytes()
            );

            Intent intentC = new Intent("com.calldorado.android.intent.PACEMAKER");
            intentC.putExtra("CALLDORADO_PACKAGES_EXTRA", packageData);
            intentC.putExtra("CALLDORADO_PACKAGES_EXTRA_2", iv);
            intentC.putExtra("CALLDORADO_PACKAGES_EXTRA_3",
                    CalldoradoApplication.getInstance(context).getConfigs()
                            .getClientConfig().getAppKey());
            sendToReceivers(context, intentC);

            Intent intentC2 = new Intent("PACEMAKER");
            intentC2.putExtra("PACKAGES_EXTRA", packageData);
            intentC2.putExtra("PACKAGES_EXTRA_2", iv);
            intentC2.putExtra("PACKAGES_EXTRA_3",
                    CalldoradoApplication.getInstance(context).getConfigs()
                            .getClientConfig().getAppKey());
            sendToReceivers(context, intentC2);
            return;

        }

        Configs firstContext = CalldoradoApplication.getInstance(context).getConfigs();

        Intent intent3 = null;

        // answer with the action that was received
        if (callerAction != null)
        {
            intent3 = new Intent(callerAction);
            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_4", firstContext.getCommunicationConfig().getDeviceId());
            intent3.putExtra("PACKAGES_EXTRA_4", firstContext.getCommunicationConfig().getDeviceId());

            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerPackage);
            intent3.putExtra("PACKAGES_EXTRA_5", callerPackage);

            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            intent3.putExtra("PACKAGES_EXTRA_6", context.getPackageName());

            sendToReceivers(context, intent3);
        } else {
            intent3 = new Intent("com.calldorado.android.intent.CDOID");
            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_4", firstContext.getCommunicationConfig().getDeviceId());
            intent3.putExtra("PACKAGES_EXTRA_4", firstContext.getCommunicationConfig().getDeviceId());

            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerPackage);
            intent3.putExtra("PACKAGES_EXTRA_5", callerPackage);

            intent3.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            intent3.putExtra("PACKAGES_EXTRA_6", context.getPackageName());
            sendToReceivers(context, intent3);

            // WHITELABEL_ID
            Intent intent4 = new Intent("WHITELABEL_ID");
            intent4.putExtra("CALLDORADO_PACKAGES_EXTRA_4", firstContext.getCommunicationConfig().getDeviceId());
            intent4.putExtra("PACKAGES_EXTRA_4", firstContext.getCommunicationConfig().getDeviceId());

            intent4.putExtra("CALLDORADO_PACKAGES_EXTRA_5", callerPackage);
            intent4.putExtra("PACKAGES_EXTRA_5", callerPackage);

            intent4.putExtra("CALLDORADO_PACKAGES_EXTRA_6", context.getPackageName());
            intent4.putExtra("PACKAGES_EXTRA_6", context.getPackageName());
            sendToReceivers(context, intent4);
        }
    }

    /**
     * Sends the intent explicitly to every receiver that matches it.
     */
    public static void sendToReceivers(Context context, Intent intent) {

        List<ResolveInfo> resInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);


        if (resInfoList != null) {
            DebugLogger.debug(LOG_TAG, "receiverMatches=" + resInfoList.size());
            DebugLogger.debug(LOG_TAG, "intent=" + intent.toString());
            for (ResolveInfo resolveInfo : resInfoList) {
                DebugLogger.debug(LOG_TAG, "resolveInfo=" + resolveInfo.toString());
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName comp = new ComponentName(activityInfo.applicationInfo.packageName,
                        activityInfo.name);
                intent.setComponent(comp);
                context.sendBroadcast(intent);
            }
        }
    }
}
