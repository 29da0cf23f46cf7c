/*
 * Holds one phone entry (a type, a raw number and a formatted number) and converts it to and from
 * org.json objects for Item's phone list.
 */
package com.calldorado.search.data_models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Phone implements Serializable{
	private String type;
	private String rawNumber;
	private String formattedNumber;

	public Phone()
	{
		type = null;
		rawNumber = "";
		formattedNumber = "";
	}

	/**
	 * The JSON "number" value goes into formattedNumber while rawNumber stays "", so reading back
	 * a Phone written by toJson restores the number as the formatted one.
	 */
	public static Phone fromJson(JSONObject jsonobject)
	{
		Phone phone_jv = new Phone();
		try
		{
			phone_jv.type = jsonobject.getString("type");
		} catch (JSONException typeException) {
		}

		try {
			phone_jv.formattedNumber = jsonobject.getString("number");
		} catch (JSONException formattedNumberException) {
		}
		return phone_jv;
	}

	public static JSONObject toJson(Phone phone_jv)
	{
		JSONObject jsonobject = new JSONObject();

		try {
			jsonobject.put("type", phone_jv.getType());
		}
		catch (JSONException typeException1){
		}

		try {
			// TextUtils.isEmpty is true for null or "": a formatted "" with raw "5551234" writes
			// "number":"5551234", otherwise the formatted number wins.
			if (TextUtils.isEmpty(phone_jv.getFormattedNumber())) {
				jsonobject.put("number", phone_jv.getRawNumber());
			} else {
				jsonobject.put("number", phone_jv.getFormattedNumber());
			}
		}
		catch (JSONException formattedNumberException1){
		}

		try {
			// Written in addition to "number"; fromJson does not read this key.
			jsonobject.put("formattedNumber", phone_jv.getFormattedNumber());
		}
		catch (JSONException formattedNumberException1) {
		}
		return jsonobject;
	}

	public String getType() 
	{
		return type;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getRawNumber() 
	{
		return rawNumber;
	}

	public void setRawNumber(String rawNumber) 
	{
		this.rawNumber = rawNumber;
	}

	public String getFormattedNumber() 
	{
		return formattedNumber;
	}

	public void setFormattedNumber(String formattedNumber) 
	{
		this.formattedNumber = formattedNumber;
	}


	@Override
	public String toString()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("Phone [type=").append(type)
				.append(", rawNumber=").append(rawNumber)
				.append(", formattedNumber=").append(formattedNumber)
				.append("]");
		return stringbuilder.toString();
	}
}
