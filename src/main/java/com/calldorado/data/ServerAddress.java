/*
 * Carries a server lookup result and converts it to and from JSON under the keys "ret", "said" and
 * "addresses". fromJson reads each key in its own try, so a missing or malformed key leaves only
 * that field at its default.
 */
package com.calldorado.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lookup result: return code, said id and a list of address strings.
 */
public class ServerAddress implements Serializable
{
	private String returnCode = null;
	/**
	 * Raw list holding strings; toJson casts its elements to String.
	 */
	private List addresses;
	private String saidId = null;

	public ServerAddress()
	{
		addresses = new ArrayList();
	}

	/**
	 * Keeps the caller's list itself; addresses must not be null for toJson.
	 */
	public ServerAddress(String returnCode, String id, ArrayList addresses)
	{
		new ArrayList();
		this.returnCode = returnCode;
		this.addresses = addresses;
		saidId = id;
	}

	/**
	 * Absent fields leave returnCode and saidId null and addresses empty.
	 */
	public static ServerAddress fromJson(JSONObject jsonObject)
	{
		ServerAddress serverAddress = new ServerAddress();
		try
		{
			serverAddress.returnCode = jsonObject.getString("ret");
		}
		catch (JSONException je) {
			//No value for 'ret'
		}
		try
		{
			serverAddress.saidId = jsonObject.getString("said");
		}
		catch (JSONException je) {
			//No value for 'said'
		}
		try
		{
			// A value that is not an array also throws here, leaving the list empty.
			JSONArray jsonArray = jsonObject.getJSONArray("addresses");

			int i = 0;
			// isNull is true both past the end and at a JSON null, so reading stops at the first
			// null entry; ["a", null, "b"] yields only "a".
			while (!jsonArray.isNull(i))
			{
				serverAddress.addresses.add(jsonArray.getString(i));
				i++;
			}

		}
		catch (JSONException je) {
			//No value for 'addresses'
		}
		return serverAddress;
	}

	/**
	 * Returns null for null input; the keys match those fromJson reads.
	 */
	public static JSONObject toJson(ServerAddress serverAddress)
	{

		if(serverAddress == null){
			return null;
		}

		JSONObject jsonServerAddress = new JSONObject();

		//Return Code
		try {
			// Android's JSONObject.put removes the key when the value is null, so a null field is
			// written as no key, which fromJson turns back into null.
			jsonServerAddress.put("ret", serverAddress.getReturnCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//get SAID
		try {
			jsonServerAddress.put("said", serverAddress.getSaidId());
		} catch (JSONException e) {
			e.printStackTrace();
		}


		JSONArray jsonArray = new JSONArray();

		// An empty list still writes "addresses": [].
		for(String s : (List<String>) serverAddress.getAddresses())
		{
			jsonArray.put(s);
		}

		try
		{
			jsonServerAddress.put("addresses", jsonArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();

		}


		return jsonServerAddress;
	}

	public String getSaidId()
	{
		return saidId;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public List getAddresses()
	{
		// Returns the live list, not a copy; adding to it changes this object.
		return addresses;
	}
}
