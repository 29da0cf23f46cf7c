/*
 * Holds one shared instance that caches one config object per config class in a ConfigList. Each
 * getter works under configLock: it returns the cached object, or it constructs one with the
 * stored context, adds it to the list and logs how long that took. When
 * MigrationHelper.migrateFromCdo7 returns true, the constructor rebuilds all configs and then
 * hands the legacy preference files to the list. reload discards the list and eagerly rebuilds the
 * nine configs.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.stats.StatsReceiver;

import com.calldorado.log.ClogLogger;
import unnamed.MigrationHelper;

/**
 * Singleton holding the config objects, each created lazily on first access.
 */
public class Configs {

    /**
     * Kept for the lifetime of the singleton and passed to every config constructor.
     */
    private Context context;
    private final Object configLock = new Object();
    /**
     * Replaced as a whole by reload; outside the constructor it is used only inside blocks
     * synchronized on configLock.
     */
    private ConfigList configList = new ConfigList();
    private static final String TAG = "Configs";

    private static Configs instance;
    /**
     * Returns null when no instance exists yet and context is null; once the instance exists,
     * later calls ignore their context argument. The second null check inside the class lock stops
     * two threads that both saw null from creating two instances.
     */
    public static Configs getInstance(Context context) {
        if(instance == null && context != null) {
            synchronized(Configs.class) {
                if(instance == null) {
                    ClogLogger.logDebug(TAG, "********** Config instance is null, creating a new instance ************");
                    instance = new Configs(context);
                }
            }
        }
        return instance;
    }

    private Configs(Context context) {
        this.context = context;
        // reload runs before migratePrefs so the list holds all nine configs when the legacy files
        // are handed over.
        if( MigrationHelper.migrateFromCdo7( context))
        {
            reload();

            // Migrate values from the old preference files
            SharedPreferences oldPrefs = context.getSharedPreferences("cdo_preferences", Context.MODE_PRIVATE);
            SharedPreferences oldConfigPrefs = context.getSharedPreferences("configPref", Context.MODE_PRIVATE);

            StatsReceiver.broadcastStats(context, "client_update", null);
            configList.migratePrefs(oldPrefs, oldConfigPrefs);
        }
    }

    /**
     * All getters share configLock, so each config class is constructed at most once per list even
     * with several calling threads. The logged time covers only construction and insertion.
     */
    public PermissionConfig getPermissionsConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(PermissionConfig.class)) {
                return (PermissionConfig) configList.getConfig(PermissionConfig.class);
            } else {
                long startTimeEnsurePermissionsConfig = System.currentTimeMillis();
                PermissionConfig retValue = new PermissionConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "PermissionsConfig created in: " + (System.currentTimeMillis() - startTimeEnsurePermissionsConfig) + " ms");
                return retValue;
            }
        }
    }

    public FeatureConfig getFeaturesConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(FeatureConfig.class)) {
                return (FeatureConfig) configList.getConfig(FeatureConfig.class);
            } else {
                long startTimeEnsureFeaturesConfig = System.currentTimeMillis();
                FeatureConfig retValue = new FeatureConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "FeaturesConfig created in: " + (System.currentTimeMillis() - startTimeEnsureFeaturesConfig) + " ms");
                return retValue;
            }
        }
    }

    public HostAppConfig getHostAppConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(HostAppConfig.class)) {
                return (HostAppConfig) configList.getConfig(HostAppConfig.class);
            } else {
                long startTimeEnsureHostAppConfig = System.currentTimeMillis();
                HostAppConfig retValue = new HostAppConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "HostAppConfig created in: " + (System.currentTimeMillis() - startTimeEnsureHostAppConfig) + " ms");
                return retValue;
            }
        }
    }

    public DebugConfig getDebugConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(DebugConfig.class)) {
                return (DebugConfig) configList.getConfig(DebugConfig.class);
            } else {
                long startTimeEnsureDebugConfig = System.currentTimeMillis();
                DebugConfig retValue = new DebugConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "DebugConfig created in: " + (System.currentTimeMillis() - startTimeEnsureDebugConfig) + " ms");
                return retValue;
            }
        }
    }

    public SdkConfig getCommunicationConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(SdkConfig.class)) {
                return (SdkConfig) configList.getConfig(SdkConfig.class);
            } else {
                long startTimeEnsureCommunicationConfig = System.currentTimeMillis();
                SdkConfig retValue = new SdkConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "CommunicationConfig created in: " + (System.currentTimeMillis() - startTimeEnsureCommunicationConfig) + " ms");
                return retValue;
            }
        }
    }

    public AdConfig getAdConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(AdConfig.class)) {
                return (AdConfig) configList.getConfig(AdConfig.class);
            } else {
                long startTimeEnsureAdConfig = System.currentTimeMillis();
                AdConfig retValue = new AdConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "AdConfig created in: " + (System.currentTimeMillis() - startTimeEnsureAdConfig) + " ms");
                return retValue;
            }
        }
    }
    public WicConfig getWicConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(WicConfig.class)) {
                return (WicConfig) configList.getConfig(WicConfig.class);
            } else {
                long startTimeEnsureWicConfig = System.currentTimeMillis();
                WicConfig retValue = new WicConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "WicConfig created in: " + (System.currentTimeMillis() - startTimeEnsureWicConfig) + " ms");
                return retValue;
            }
        }
    }
    public AftercallConfig getAftercallConfig() {
        synchronized (configLock) {
            if (configList.containsConfig(AftercallConfig.class)) {
                return (AftercallConfig) configList.getConfig(AftercallConfig.class);
            } else {
                long startTimeEnsureAftercallConfig = System.currentTimeMillis();
                AftercallConfig retValue = new AftercallConfig(context);
                configList.add(retValue);
                ClogLogger.logDebug(TAG, "AftercallConfig created in: " + (System.currentTimeMillis() - startTimeEnsureAftercallConfig) + " ms");
                return retValue;
            }
        }
    }
    /**
     * Read from the stats preference file on every call rather than cached; true when the key is
     * absent.
     */
    public Boolean isNativeActionString() {
        synchronized (configLock) {
            return context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE).getBoolean("nativeActionString", true);
        }
    }
    /**
     * Unlike the other getters, creation runs inside a try. A NullPointerException broadcasts a
     * stats event and returns null without caching anything, so the next call tries again, and
     * callers must handle null.
     */
    public ClientConfig getClientConfig() {
        synchronized (configLock) {
            try{
                if (!configList.containsConfig(ClientConfig.class)) {
                    long startTimeEnsureClientInforConfig = System.currentTimeMillis();
                    ClientConfig retValue = new ClientConfig(context);
                    configList.add(retValue);
                    ClogLogger.logDebug(TAG, "ClientConfig created in: " + (System.currentTimeMillis() - startTimeEnsureClientInforConfig) + " ms");
                    return retValue;
                }
            }catch (NullPointerException e)
            {
                StatsReceiver.broadcastStats(context, "NL_ECConfigs.java_getClientConfig", null);
                return null;
            }
            return (ClientConfig) configList.getConfig(ClientConfig.class);
        }
    }

    /**
     * Discards all cached configs and creates them again.
     */
    public void reload() {
        // Holding configLock across all nine getter calls works because Java monitors are
        // reentrant, and it keeps other threads from seeing a part-filled list. Config objects
        // handed out before the reload stay with their holders and are not refreshed.
        synchronized (configLock) {
            configList = null;
            configList = new ConfigList();

            // Configs are created in this fixed order, and each constructor does its own loading,
            // so the full cost is paid here rather than on first access.
            getAdConfig();
            getAftercallConfig();
            getClientConfig();
            getCommunicationConfig();
            getDebugConfig();
            getFeaturesConfig();
            getHostAppConfig();
            getPermissionsConfig();
            getWicConfig();
        }
    }

}
