/*
 * Holds one url entry (a type and an address) and converts it to and from org.json objects for
 * Item's url list.
 */
package com.calldorado.search.data_models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Url implements Serializable{
	private String type;
	private String address;

	public Url() 
	{
		type = null;
		address = "";
	}

	/**
	 * A missing "type" keeps null and a missing "address" keeps "", each handled on its own.
	 */
	public static Url fromJson(JSONObject jsonobject)
	{
		Url url_jv = new Url();
		try 
		{
			url_jv.type = jsonobject.getString("type");
		}
		catch (JSONException typeException) 
		{
		}
		try 
		{
			url_jv.address = jsonobject.getString("address");
		}
		catch (JSONException addressException) 
		{
		}
		return url_jv;
	}

	/**
	 * A null type removes the "type" key in org.json's put, so a Url made by the constructor
	 * writes only "address".
	 */
	public static JSONObject toJson(Url url_jv)
	{
		JSONObject jsonobject = new JSONObject();
		try 
		{
			jsonobject.put("type", url_jv.getType() );
		}
		catch (JSONException e) 
		{
		}
		try 
		{
			jsonobject.put("address", url_jv.getAddress() );
		}
		catch (JSONException e) 
		{
		}				
		return jsonobject;
	}

	public String getType() 
	{
		return type;
	}

	public String getAddress() 
	{
		return address;
	}

	@Override
	public String toString()
	{
		StringBuilder stringbuilder = new StringBuilder();
		stringbuilder.append("Url [type=").append(type)
		.append(", address=").append(address)
		.append("]");
		return stringbuilder.toString();
	}	
}
