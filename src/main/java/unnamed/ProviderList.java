/*
 * A list of SettingEntry objects built from the ad overlay config string, which is parsed as a
 * JSON array. In each object, "provider" becomes the entry's key, "matrix" its value and
 * "continued" its enabled flag. load returns an empty list when the application, its configs or
 * that string is missing, or when the string is not a JSON array. findByProvider then searches the
 * list by key.
 */
package unnamed;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProviderList extends ArrayList
{
	private static final String TAG = "ProviderList";
	public static ProviderList load(Context context)
	{
		ProviderList providerList = new ProviderList();
		JSONArray jsonArray = null;
		if (CalldoradoApplication.getInstance(context) != null &&
				CalldoradoApplication.getInstance(context).getConfigs() != null &&
				CalldoradoApplication.getInstance(context).getConfigs().getAdConfig().getAdOverlayConfig() != null)
		{
			try
			{
				jsonArray = new JSONArray(CalldoradoApplication.getInstance(context).getConfigs().getAdConfig()
				                                              .getAdOverlayConfig());
				ClogLogger.logDebug(TAG, "jsonArray");
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			if (jsonArray != null)
			{
				for (int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject temp = null;
					try
					{
						temp = jsonArray.getJSONObject(i);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						// Array elements that are not JSON objects are skipped and add nothing to
						// the list.
						continue;
					}

					// Each field is read in its own try, so a missing field only leaves that
					// setter uncalled and the entry is still added.
					SettingEntry p = new SettingEntry();
					try
					{
						p.setValue(temp.getString("matrix"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					try
					{
						p.setKey(temp.getString("provider"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					try
					{
						p.setEnabled(temp.getBoolean("continued"));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					providerList.add(p);
				}
			}
		}
		return providerList;
	}

	public SettingEntry findByProvider(String key)
	{
		if (key != null)
		{
			Iterator iterator = iterator();
			while (iterator.hasNext())
			{
				SettingEntry p = (SettingEntry) iterator.next();
				// Keys match ignoring case and the first match wins. Example: "ABC" finds an entry
				// keyed "abc". A null key returns null without searching.
				if (key.equalsIgnoreCase(p.getKey()))
				{
					return p;
				}
			}
		}
		return null;
	}
}
