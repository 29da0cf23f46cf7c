/*
 * Turns one JSON object of scraped contact data into a Serializable holder of address strings,
 * timing counters and lists of names, phone numbers and URLs, and reads it back through getters
 * and toString. createContactScraping is the only code shown that fills the fields; each key is
 * read on its own, so a missing or unreadable key leaves that field at its initial value and
 * parsing goes on. The fields are declared at the bottom of the class with their defaults.
 */
package com.calldorado.search.contact.data_models;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactScraping implements Serializable {


	/**
	 * Never throws JSONException: every read is wrapped and failures are swallowed. The result is
	 * always non-null, possibly with all defaults.
	 */
	public static ContactScraping createContactScraping(JSONObject object) {
		ContactScraping contact = new ContactScraping();

		// One try per key, so a bad "street" still lets "city" and the rest be read.
		try {
			contact.street = object.getString("street");
		} catch (JSONException e) {

		}

		try {
			contact.street_no = object.getString("street_no");
		} catch (JSONException e) {

		}

		try {
			contact.city = object.getString("city");
		} catch (JSONException e) {

		}

		try {
			contact.zip = object.getString("zip");
		} catch (JSONException e) {

		}

		try {
			contact.state = object.getString("state");
		} catch (JSONException e) {

		}

		try {
			contact.country = object.getString("country");
		} catch (JSONException e) {

		}

		try {
			contact.sourcename = object.getString("source_names");
		} catch (JSONException e3) {

		}

		// The JSON keys differ from the field names: "scrap_iterations" goes to externalLoop and
		// "datasource_time" to sourcetime. A failed read leaves 0.
		try {
			contact.scraptime = object.getInt("scrap_time");
		} catch (JSONException e) {

		}
		try {
			contact.externalLoop = object.getInt("scrap_iterations");
		} catch (JSONException e) {

		}
		try {
			contact.sourcetime = object.getInt("datasource_time");
		} catch (JSONException e) {

		}
		try {
			contact.country_code = object.getString("country_code");
		} catch (JSONException e) {

		}


		// All three name arrays share one try. If "firstname" is missing, last and full names are
		// skipped too. If "lastname" fails, first names already added stay but full names are not
		// read.
		try {


			JSONObject names = object.getJSONObject("name");
			JSONArray firstNames = names.getJSONArray("firstname");

			for (int i = 0; i < firstNames.length(); i++) {
				String firstname = firstNames.getString(i);
				contact.firstNames.add(firstname);
			}

			JSONArray lastNames = names.getJSONArray("lastname");

			for (int i = 0; i < lastNames.length(); i++) {
				String lastname = lastNames.getString(i);
				contact.lastNames.add(lastname);
			}

			JSONArray completeNames = names.getJSONArray("fullname");

			for (int i = 0; i < completeNames.length(); i++) {
				String fullname = completeNames.getString(i);
				contact.completeNames.add(fullname);
			}

		} catch (JSONException e) {

		}

		// A failure partway through the array keeps the numbers added before it.
		try {

			JSONArray rawArray = object.getJSONArray("phone_numbers");
			for (int i = 0; i < rawArray.length(); i++) {

				contact.phonenumbers.add(rawArray.getString(i));

			}
		} catch (JSONException e2) {

		}

		try {
			JSONArray urlRaw = object.getJSONArray("urls");
			for (int i = 0; i < urlRaw.length(); i++) {
				contact.urls.add(urlRaw.getString(i));
			}
		} catch (JSONException e3) {

		}


		return contact;
	}

	/**
	 * Returns the live list, not a copy, so callers that change it change this object.
	 */
	public ArrayList<String> getFirstNames() {
		return firstNames;
	}

	public ArrayList<String> getCompleteNames() {
		return completeNames;
	}

	public ArrayList<String> getLastNames() {
		return lastNames;
	}

	/**
	 * Phone numbers each get a trailing " , " and URLs are joined with no separator. For example,
	 * numbers ["1","2"] and URLs ["a","b"] give "phonenumbers=1 , 2 , , urls=ab".
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("ContactScraping [name=");
		builder.append(name);
		builder.append(", street=");
		builder.append(street);
		builder.append(", street_no=");
		builder.append(street_no);
		builder.append(", state=");
		builder.append(state);
		builder.append(", zip=");
		builder.append(zip);
		builder.append(", city=");
		builder.append(city);
		builder.append(", country=");
		builder.append(country);
		builder.append(", country_code=");
		builder.append(country_code);
		builder.append(", phonenumbers=");
		for (String p : phonenumbers) {
			builder.append(p + " , ");
		}
		builder.append(", ");
		builder.append("urls=");
		for (String p : urls) {
			builder.append(p);
		}
		return builder.toString();
	}

	public String getName() {
		return name;
	}

	public String getStreet() {
		return street;
	}

	public String getStreet_no() {
		return street_no;
	}

	public String getState() {
		return state;
	}

	public String getZip() {
		return zip;
	}

	public String getCity() {
		return city;
	}

	public String getCountry() {
		return country;
	}

	public String getCountry_code() {
		return country_code;
	}

	public ArrayList<String> getPhonenumbers() {
		return phonenumbers;
	}

	public ArrayList<String> getUrls() {
		return urls;
	}

	public int getExternalLoop() {
		return externalLoop;
	}

	public int getSourcetime() {
		return sourcetime;
	}

	public int getScraptime() {
		return scraptime;
	}

	public String getSourcename() {
		return sourcename;
	}

	private String name = "";
	private String street = "";
	private String street_no = "";
	private String state = "";
	private String zip = "";
	private String city = "";
	private String country = "";
	private String country_code = "";

	private int externalLoop = 0;
	private int sourcetime = 0;
	private int scraptime = 0;

	private String sourcename = "";

	/**
	 * Created empty here, so the list getters never return null even when the JSON lacks these
	 * arrays.
	 */
	private ArrayList<String> firstNames = new ArrayList<>();
	private ArrayList<String> lastNames = new ArrayList<>();
	private ArrayList<String> completeNames = new ArrayList<>();
	private ArrayList<String> phonenumbers = new ArrayList<>();
	private ArrayList<String> urls = new ArrayList<>();

}
