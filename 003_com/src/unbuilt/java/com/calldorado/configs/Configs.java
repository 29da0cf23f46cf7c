/*
 * Keeps one process-wide holder of configuration objects. Each object is built on first request
 * and then served from a shared ConfigList. getInstance creates the holder on its first call with
 * a non-null Context. When MigrationHelper reports a migration, the constructor builds every
 * config at once and hands the two old preference files to the list. Each getter takes the
 * instance lock, builds its config from the kept Context if the list has none of that class, and
 * otherwise returns the stored one. reload swaps in an empty list and rebuilds all nine configs in
 * a fixed order.
 */
package com.calldorado.configs;

import android.content.Context;
import android.content.SharedPreferences;

import com.appvestor.android.stats.CalldoradoStats;
import com.appvestor.logging.sdk.ALog;

import unnamed.MigrationHelper;

public class Configs
{
	private static final String TAG = "Configs";
	private static Configs instance;
	/**
	 * Guards store for every getter and for reload. reload calls the getters while already holding
	 * it, which works because Java monitors are reentrant.
	 */
	private final Object lock = new Object();
	/**
	 * Kept from the first getInstance call and passed to every config constructor, including those
	 * that reload builds later.
	 */
	private Context context;
	/**
	 * A getter adds a config only after containsConfig reports none of that class, and it does so
	 * under lock, so each class is added once per list.
	 */
	private ConfigList store;

	/**
	 * Without a migration the list stays empty here, and each config is built lazily by its
	 * getter.
	 */
	private Configs(Context context)
	{
		store = new ConfigList();
		this.context = context;

		// Only when migrating from the old preference files: reload every config and copy the old values over
		if (MigrationHelper.migrateFromCdo7(context))
		{
			// reload runs first so every config exists in the list before applyMigrations receives
			// the old files. The stats event goes out after the rebuild and before the old values
			// are copied.
			reload();
			SharedPreferences cdo7prefs = context.getSharedPreferences("cdo_preferences", Context.MODE_PRIVATE);
			SharedPreferences cdo7ConfigPrefs = context.getSharedPreferences("configPref", Context.MODE_PRIVATE);
			CalldoradoStats.dispatchCDOEvent(context, "client_update");
			store.applyMigrations(cdo7prefs, cdo7ConfigPrefs);
			return;
		}
	}

	/**
	 * Returns null while no instance exists and context is null, and ignores every later context
	 * once created. The second null check inside the class lock stops two threads that both passed
	 * the first check from each building an instance.
	 */
	public static Configs getInstance(Context context)
	{
		if (instance == null && context != null)
		{
			synchronized(Configs.class)
			{
				if (instance == null)
				{
					ALog.INSTANCE.d(TAG, "********** Config instance is null, creating a new instance ************");
					instance = new Configs(context);
				}
			}
		}
		return instance;
	}

	/**
	 * The first call builds and stores a PermissionConfig and logs the milliseconds spent building
	 * and adding it. Later calls cast the stored one. The other config getters below follow the
	 * same pattern.
	 */
	public PermissionConfig getPermissionsConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(PermissionConfig.class))
			{
				long t1 = System.currentTimeMillis();

				PermissionConfig permissionsConfig = new PermissionConfig(context);
				store.add(permissionsConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "PermissionsConfig created in: " + (t2 - t1) + " ms");
				return permissionsConfig;
			} else
			{
				PermissionConfig permissionsConfig = (PermissionConfig) store.findConfig(PermissionConfig.class);

				return permissionsConfig;
			}
		}
	}

	public FeaturesConfig getFeaturesConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(FeaturesConfig.class))
			{
				long t1 = System.currentTimeMillis();

				FeaturesConfig featuresConfig = new FeaturesConfig(context);
				store.add(featuresConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "FeaturesConfig created in: " + (t2 - t1) + " ms");
				return featuresConfig;
			} else
			{
				FeaturesConfig featuresConfig = (FeaturesConfig) store.findConfig(FeaturesConfig.class);
				return featuresConfig;
			}
		}
	}

	public HostAppConfig getHostAppConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(HostAppConfig.class))
			{
				long t1 = System.currentTimeMillis();

				HostAppConfig hostAppConfig = new HostAppConfig(context);
				store.add(hostAppConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "HostAppConfig created in: " + (t2 - t1) + " ms");
				return hostAppConfig;
			} else
			{
				HostAppConfig hostAppConfig = (HostAppConfig) store.findConfig(HostAppConfig.class);
				return hostAppConfig;
			}
		}
	}

	public DebugConfig getDebugConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(DebugConfig.class))
			{
				long t1 = System.currentTimeMillis();

				DebugConfig debugConfig = new DebugConfig(context);
				store.add(debugConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "DebugConfig created in: " + (t2 - t1) + " ms");
				return debugConfig;
			} else
			{
				DebugConfig debugConfig = (DebugConfig) store.findConfig(DebugConfig.class);
				return debugConfig;
			}
		}
	}

	public CommunicationConfig getCommunicationConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(CommunicationConfig.class))
			{
				long t1 = System.currentTimeMillis();

				CommunicationConfig commCfg = new CommunicationConfig(context);
				store.add(commCfg);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "CommunicationConfig created in: " + (t2 - t1) + " ms");
				return commCfg;
			} else
			{
				CommunicationConfig commCfg = (CommunicationConfig) store.findConfig(CommunicationConfig.class);
				return commCfg;
			}
		}
	}

	public AdConfig getAdConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(AdConfig.class))
			{
				long t1 = System.currentTimeMillis();

				AdConfig adConfig = new AdConfig(context);
				store.add(adConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "AdConfig created in: " + (t2 - t1) + " ms");
				return adConfig;
			} else
			{
				AdConfig adConfig = (AdConfig) store.findConfig(AdConfig.class);
				return adConfig;
			}
		}
	}

	public WicConfig getWicConfig()
	{
		synchronized(lock)
		{
			boolean containsConfig = store.containsConfig(WicConfig.class);
			if (!containsConfig)
			{
				long t1 = System.currentTimeMillis();

				WicConfig wicConfig = new WicConfig(context);
				store.add(wicConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "WicConfig created in: " + (t2 - t1) + " ms");

				return wicConfig;
			} else
			{
				WicConfig wicConfig = (WicConfig) store.findConfig(WicConfig.class);

				return wicConfig;
			}
		}
	}

	public AftercallConfig getAftercallConfig()
	{
		synchronized(lock)
		{
			if (!store.containsConfig(AftercallConfig.class))
			{
				long t1 = System.currentTimeMillis();

				AftercallConfig afterCallConfig = new AftercallConfig(context);
				store.add(afterCallConfig);

				long t2 = System.currentTimeMillis();
				ALog.INSTANCE.d(TAG, "AftercallConfig created in: " + (t2 - t1) + " ms");
				return afterCallConfig;
			} else
			{
				AftercallConfig aftercallConfig = (AftercallConfig) store.findConfig(AftercallConfig.class);
				return aftercallConfig;
			}
		}
	}

	/**
	 * Reads the flag straight from the cdo_config_stats file on each call instead of from a stored
	 * config, and defaults to true when the key is absent.
	 */
	public Boolean getNativeActionEnabled()
	{
		synchronized(lock)
		{
			SharedPreferences pref = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE);
			return pref.getBoolean("nativeActionString", true);
		}
	}

	/**
	 * Unlike the other getters, it catches a NullPointerException thrown while checking, building
	 * or adding the config, sends a stats event and returns null, so callers must handle null. The
	 * lookup of an existing config sits outside the try.
	 */
	public ClientConfig getClientConfig()
	{
		synchronized(lock)
		{
			try
			{
				if (!store.containsConfig(ClientConfig.class))
				{
					long t1 = System.currentTimeMillis();

					ClientConfig aftercallConfig = new ClientConfig(context);
					store.add(aftercallConfig);

					long t2 = System.currentTimeMillis();
					ALog.INSTANCE.d(TAG, "ClientConfig created in: " + (t2 - t1) + " ms");
					return aftercallConfig;
				}
			} catch (NullPointerException e)
			{
				CalldoradoStats.dispatchCDOEvent(context, "NL_ECConfigs.java_getClientConfig", Boolean.TRUE);
				return null;
			}
			ClientConfig clientConfig = (ClientConfig) store.findConfig(ClientConfig.class);
			return clientConfig;
		}
	}

	/**
	 * Config objects handed out before this call stay with their holders, and later getter calls
	 * return the newly built ones. HostAppConfig, for one, re-reads its preferences in its
	 * constructor, so a reload picks up stored values.
	 */
	public void reload()
	{
		synchronized(lock)
		{
			store = null;
			store = new ConfigList();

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
