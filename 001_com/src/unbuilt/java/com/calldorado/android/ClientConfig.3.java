/*
 * Holds client settings in memory and hands each change to saveSetting under a fixed key, so most
 * setters update a field and persist it together. Display flags arrive as one semicolon-separated
 * string and are parsed into three booleans. Communication failures are counted, and past ten the
 * server address list is rebuilt around the default server with its pointer back at zero. Two
 * migration routines copy typed entries from older shared-preference files into the preference
 * store, set a done flag, commit, and only then clear the old files.
 */
package com.calldorado.android;

import android.content.Context;
import android.content.SharedPreferences;

import core.FollowUpList;
import core.PreferenceStore;
import com.calldorado.data.ServerAddress;
import com.securepreferences.SecurePreferences;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientConfig {
	private final static String logTag = ClientConfig.class.getSimpleName();
	
	//
	// ClientConfig fields
	//

	private PreferenceStore prefs;

	private int frequencyRange = 0;
	private String odFrequency = "";

	private int blockTime = 1000;

	boolean enabled = true; // whether the header view is shown
	boolean showActionBar = false;
	boolean showNoResult = false; // показывать вью для случаев, когда нет результата

	private int batchSize = 0; // consecutive communication failures

	private FollowUpList listener;
	private com.calldorado.android.ui.CardList.CardListState cardList2;

	/**
	 * Index into the server address list; resetServerAddresses sets it to 0 and stores it under
	 * the key spelled "serverAdressesPointer".
	 */
	private int serverAddressesPointer = 0;


	private int useAb = 1;

	private boolean noNetwork = false;
	
	private boolean cfgPostLoading = true;

	private Context context = null;
	
	private long favouriteTimestamp = 0;
	
	private int fanNumber = 0;

	private static byte[] byteTable;
	private static int callSequence = 0;
	private static int counterB;
	
	//
	// Access Methods
	//

	public static String getAppKey() {
		return "YOUR_APP_KEY";
	}

	public final int getUseAb() {
		return useAb;
	}

	public final void setUseAb(int use) {
		useAb = use;
		saveSetting("useAb", Integer.valueOf(use));
	}
	
	public final boolean isCfgPostLoading() {
		return cfgPostLoading;
	}
	
	public final void setCfgPostLoading(boolean loaded) {
		cfgPostLoading = loaded;
		saveSetting("cfgPostLoading", Boolean.valueOf(loaded));
	}
	
	
	/**
	 * Only parts that split into exactly two pieces count, so "showactionbar" or "a=b=c" are
	 * skipped, and unknown keys are ignored; "showheaderview=1;shownoresult=0" sets enabled to
	 * true and showNoResult to false.
	 */
	public final void applyDisplaySettings(String settings) {
		if (settings == null || settings.isEmpty()) {
			return;
		}

		// Format: key=value pairs separated by ';', where "1" means true
		String[] params = settings.split(";");
		for (String param : params) {
			String[] paramParts = param.split("=");
			if (paramParts.length == 2) {
				String paramKey = paramParts[0];
				// Any value other than "1", such as "true" or "yes", yields false.
				boolean paramVal = paramParts[1].equals("1");

				if(paramKey.equals("showheaderview"))
				{
					enabled = paramVal;
					saveSetting("showHeaderView", Boolean.valueOf(paramVal));
				} 
				else if(paramKey.equals("showactionbar"))
				{
					showActionBar = paramVal;
					saveSetting("showActionBar", Boolean.valueOf(paramVal));
				} 
				else if(paramKey.equals("shownoresult"))
				{
					showNoResult = paramVal;
					saveSetting("showNoResult", Boolean.valueOf(paramVal));
				} 
			}
		}

	}
	
	/**
	 * Reads the stored JSON rather than the listener field; with no saved entry the default ""
	 * makes JSONObject throw, so the caller gets a freshly constructed FollowUpList.
	 */
	public final FollowUpList getFollowUpLists()
	{
		try {
			String listener = prefs.getString("FollowUpLists", "");
			return FollowUpList.fromJson(new JSONObject(listener));
		} catch (JSONException e) {
		
			return new FollowUpList();
		}
	}

	public final void setFollowUpLists(FollowUpList listener)
	{
		this.listener = listener;
		
		// A null list is saved as null under the key rather than as empty JSON.
		String list = null;
		if(listener != null)
			list = FollowUpList.toJson(this.listener).toString();
		saveSetting("FollowUpLists", list);
		
	}
	
	public final com.calldorado.android.ui.CardList.CardListState getCardLists()
	{
		return cardList2;
	}

	public final void setCardLists(com.calldorado.android.ui.CardList.CardListState cardList2)
	{
		this.cardList2 = cardList2;
		
		String list = null;
		if(cardList2 != null)
			list = com.calldorado.android.ui.CardList.CardListState.toJson(this.cardList2).toString();
		saveSetting("CardLists", list);
	}
	
	public final boolean isNoNetwork() {
		return noNetwork;
	}

	public final void clearNoNetwork() {
		noNetwork = false;
		saveSetting("noNetwork", Boolean.FALSE);
	}

	/**
	 * With true the server URL is first replaced by the default; with false the current URL is
	 * kept, and in both cases the address list ends up holding that single entry.
	 */
	public final void resetServerAddresses(boolean thePointer) {
		if (thePointer) {
			// Fall back to the default traffic server
			CalldoradoApplication.serverUrl = "https://traffic.example";
		}

		ArrayList<String> list = new ArrayList<>();
		list.add(CalldoradoApplication.serverUrl);
		setServerAddress(new ServerAddress("0", "0", list));

		serverAddressesPointer = 0;
		saveSetting("serverAdressesPointer", Integer.valueOf(serverAddressesPointer));
	}


	/**
	 * Each call adds one failure: the eleventh consecutive failure makes the count 11, which
	 * exceeds 10, so it is zeroed, the addresses are reset to the default, and 0 is what gets
	 * saved.
	 */
	public final void onCommFailed() {
		++batchSize;
		DebugLog.d(logTag, "pendingCommFailed" + batchSize);

		if (batchSize > 10) {
			batchSize = 0;
			resetServerAddresses(true);
		}

		saveSetting("pendingCommFailedNew", Integer.valueOf(batchSize));
	}

	public final void resetCommFailures() {
		batchSize = 0;
		saveSetting("pendingCommFailedNew", Integer.valueOf(batchSize));
	}

	/**
	 * Requires context and prefs to be set; only Integer, String, Boolean, Long and Float values
	 * are copied, other types are dropped when the old file is cleared.
	 */
	private void migrateCalldoradoPrefs()
	{
		SharedPreferences oldPrefs = context.getSharedPreferences("calldorado", Context.MODE_PRIVATE);
		SecurePreferences.Editor editor = prefs.edit();

		for(java.util.Map.Entry<String, ?> entry :oldPrefs.getAll().entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();

			if(value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if(value instanceof String)
				editor.putString(key, (String) value);
			else if(value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if(value instanceof Long)
				editor.putLong(key, (Long) value);
			else if(value instanceof Float)
				editor.putFloat(key, (Float) value);
		}

		editor.putBoolean("hasMigrated", true);
		editor.commit();

		// The old file is emptied only after commit has run, so entries are written to the new
		// store before the source loses them.
		SharedPreferences.Editor oldEdit = oldPrefs.edit();
		oldEdit.clear().apply();
	}

	private void migrateScreenConfigPrefs()
	{
		SharedPreferences configPrefs = context.getSharedPreferences("screen_config", Context.MODE_PRIVATE);
		SecurePreferences.Editor editor = prefs.edit();

		for(java.util.Map.Entry<String, ?> entry : configPrefs.getAll().entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();

			if(value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if(value instanceof String)
				editor.putString(key, (String) value);
			else if(value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if(value instanceof Long)
				editor.putLong(key, (Long) value);
			else if(value instanceof Float)
				editor.putFloat(key, (Float) value);
		}

		// The class and method names for the prefix lookup are stored encoded
		String settingsPrefix;
		// Resolves a class and a no-argument method from names built by decodeString out of
		// byteTable, which must be filled beforehand, then invokes the method on context and uses
		// the returned String as a file-name prefix.
		try {
			byte b = byteTable[38];
			Class<?> targetClass = Class.forName(decodeString(b, (byte) (b + 1), byteTable[38]));
			byte b1 = (byte) (byteTable[8] - 1);
			byte b2 = byteTable[38];
			settingsPrefix = (String) targetClass.getMethod(decodeString(b1, b2, (byte) (b2 + 1)), (Class<?>[]) null).invoke(context, (Object[]) null);
		} catch (Throwable e) {
			// A reflective call wraps the method's own exception, so its cause is rethrown when
			// present; either way the method stops before commit, leaving the copied entries
			// unsaved and the source files untouched.
			Throwable cause = e.getCause();
			if (cause != null) {
				throw rethrow(cause);
			}
			throw rethrow(e);
		}

		// The file read is the prefix followed by "settings".
		SharedPreferences settingsPrefs = context.getSharedPreferences(settingsPrefix + "settings", Context.MODE_PRIVATE);

		for(Map.Entry<String, ?> entry : settingsPrefs.getAll().entrySet())
		{
			String key = entry.getKey();
			Object value = entry.getValue();

			if(value instanceof Integer)
				editor.putInt(key, (Integer) value);
			else if(value instanceof String)
				editor.putString(key, (String) value);
			else if(value instanceof Boolean)
				editor.putBoolean(key, (Boolean) value);
			else if(value instanceof Long)
				editor.putLong(key, (Long) value);
			else if(value instanceof Float)
				editor.putFloat(key, (Float) value);
		}

		// One commit stores the entries from both screen_config and the prefixed settings file.
		editor.putBoolean("hasMigratedScreenConf", true);
		editor.commit();

		// Both source files are cleared only after the commit, mirroring migrateCalldoradoPrefs.
		SharedPreferences.Editor configEditor= configPrefs.edit();
		configEditor.clear().apply();

		SharedPreferences.Editor settingsEditor = settingsPrefs.edit();
		settingsEditor.clear().apply();
	}
}
