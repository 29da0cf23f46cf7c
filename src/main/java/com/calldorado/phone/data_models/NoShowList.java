/*
 * Holds the strings of a "noshowlist" JSON array and is Serializable so it can travel through Java
 * serialization.
 */
package com.calldorado.phone.data_models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoShowList implements Serializable
{
	private ArrayList<String> noShowList = new ArrayList<>();

	public static NoShowList fromJson(JSONObject jsonObject)
	{
		NoShowList noShowList = new NoShowList();
		// A missing key or a non-array value is swallowed and yields an empty list; a failure
		// midway keeps the entries read so far.
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray("noshowlist");
			for (int i = 0; i < jsonArray.length(); i++)
			{
				noShowList.noShowList.add(jsonArray.getString(i));
			}
		} catch (JSONException e)
		{

		}

		return noShowList;
	}

	/**
	 * Returns the field itself, so changes made by callers change this object.
	 */
	public ArrayList<String> getNoShowList()
	{
		return noShowList;
	}
}
