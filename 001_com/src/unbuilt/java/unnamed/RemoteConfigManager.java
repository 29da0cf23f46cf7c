/*
 * A lazily created singleton around Firebase Remote Config. It sets a minimum fetch interval,
 * starts a fetch-and-activate at creation and maps a variant id to a name. If Firebase is not
 * initialised, the instance is still created but does nothing, because fetch checks remoteConfig
 * for null.
 */
package unnamed;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.locks.ReentrantLock;

public class RemoteConfigManager {

    /**
     * Guards the lazy creation so that concurrent first calls build only one instance.
     */
    private static ReentrantLock LOCK = new ReentrantLock();
    private static RemoteConfigManager INSTANCE = null;

    private FirebaseRemoteConfig remoteConfig;

    public static RemoteConfigManager getInstance(Context context){

        LOCK.lock();

        if(INSTANCE == null){
            INSTANCE = new RemoteConfigManager(context);
        }

        LOCK.unlock();

        return INSTANCE;

    }
    private RemoteConfigManager(Context context){

        if(FirebaseApp.getApps(context).isEmpty()) {
            ClogLogger.error("CdoRemoteConfig", "CdoRemoteConfig not starting because Firebase has not been initialized in the app");
            return;
        }

        remoteConfig = FirebaseRemoteConfig.getInstance();

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(28800)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);

        fetch();
    }

    public void fetch(){
        if(remoteConfig != null) {
            remoteConfig.fetchAndActivate()
                    .addOnCompleteListener(task -> ClogLogger.debug("CdoRemoteConfig", "fetch: variant = " + getVariantId()));
        }
    }

    public String getVariant(){
        // getVariantId returns a fixed 4, so this yields "aftercall". Ids outside 0 to 4 would
        // give an empty string.
        long variantId = getVariantId();
        if(variantId == 0){
            return "normal";
        }else if(variantId == 1){
            return "overlay_first";
        }else if(variantId == 2){
            return "card";
        } else  if(variantId == 3){
            return "snackbar";
        } else if(variantId == 4){
            return "aftercall";
        }

        return "";
    }

    public long getVariantId(){
        return 4L;
    }



}
