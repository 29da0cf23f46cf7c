/*
 * Models a caller lookup result as a return code, a client id and an ordered list of items, where
 * the first item carries the phone, name, address, contact and spam flag that most readers use.
 * Results come from server JSON via fromJson, from a matching local contact via createFromContact,
 * or as a placeholder via createEmpty, and toJson writes the code, client id and items back out.
 * setPhoneFromServer, setRawPhone and setCountryIso share one pattern: they reuse the first item
 * and its first phone or address, and create and append each only when that list is empty.
 * getDisplayName, isUnknown and getCallType derive display state from the return code, the
 * fromContact flag and the first item.
 */
package com.calldorado.search;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.ClogLogger;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.search.data_models.Address;
import com.calldorado.search.data_models.Contact;
import com.calldorado.search.data_models.Item;
import com.calldorado.search.data_models.Phone;
import com.calldorado.translations.Translations;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.debug_dialog_items.DebugUtils;
import com.calldorado.util.TelephonyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Search implements Serializable
{
	private static final String TAG = "Search";
	/**
	 * Static, so the registered listeners are shared by every Search rather than held per result.
	 */
	private static List listeners = new ArrayList();
	/**
	 * Stays -1 until fromJson reads a "ret" value or setRetCode runs; fromJson parses items only
	 * for 0 and builds one item for 100, and isUnknown and getCallType also test for 100.
	 */
	private Integer retCode = -1;
	private String clientId = "";
	private ArrayList<Item> items = new ArrayList<>();
	/**
	 * Set only by createFromContact; when true, getDisplayName takes the contact's name and
	 * getCallType skips its code-100 branch.
	 */
	private boolean fromContact = false;

	private boolean manualSearch = false;

	/**
	 * Private, so instances come only from the static factories fromJson, createFromContact and
	 * createEmpty.
	 */
	private Search()
	{
	}

	/**
	 * A null search or null item list is silently ignored; the item itself is not checked, so a
	 * null item is appended as is.
	 */
	public static void addItem(Search search, Item item)
	{
		if (search != null)
		{
			if (search.getItems() != null)
			{
				search.getItems().add(item);
			}
		}

	}

	/**
	 * Returns null rather than throwing when the search or its list is missing or the list is
	 * empty.
	 */
	public static Item getFirstItem(Search search)
	{
		Item i = null;
		if (search != null)
		{
			if (search.getItems() != null)
			{
				if (search.getItems().size() > 0)
				{
					i = search.getItems().get(0);
				}
			}
		}
		return i;
	}

	public static Search fromJson(JSONObject jsonSource)
	{
		// Only a null source gives null; any other input yields a Search, even when no key can be
		// read.
		if (jsonSource == null) return null;

		Search mList = new Search();

		try
		{
			// A missing or non-integer "ret" leaves retCode at -1, which matches neither branch
			// below, so the result has no items.
			mList.retCode = jsonSource.getInt("ret");
		} catch (JSONException ignored)
		{
		}


		if (mList.retCode == 0)
		{
			try
			{
				// A failure partway through, such as an entry that is not an object, stops parsing
				// but keeps the items already added.
				JSONArray jItems = jsonSource.getJSONArray("items");
				for (int i = 0; i < jItems.length(); i++)
				{
					mList.items.add(Item.fromJson(jItems.getJSONObject(i)));
				}
			} catch (JSONException ignored)
			{
			}
		} else if (mList.retCode == 100)
		{
			// With code 100 the phone and country-iso fields are folded into a single item, each
			// read in its own try so a missing phone still lets the country be set; for example
			// {"ret":100,"phone":"A","country-iso":"B"} gives one item with one phone formatted as
			// A and one address with ISO B.
			try
			{
				setPhoneFromServer(
						jsonSource.getString("phone"),
						mList);
			} catch (JSONException ignored)
			{
			}
			try
			{
				setCountryIso(jsonSource.getString("country-iso"), mList);
			} catch (JSONException ignored)
			{
			}
		}
		return mList;
	}

	/**
	 * Sets the number on the phone before attaching it, and attaches a new phone or item only when
	 * its list was empty, so an empty search ends with exactly one item holding one phone; an
	 * empty or null string changes nothing.
	 */
	private static void setPhoneFromServer(String formattedNumberFromServer, Search search)
	{
		if (!TextUtils.isEmpty(formattedNumberFromServer))
		{
			Item ts = search.items.isEmpty() ? new Item() : search.items.get(0);
			Phone ph = ts.getPhones().isEmpty() ? new Phone() : ts.getPhones().get(0);
			ph.setFormattedNumber(formattedNumberFromServer);
			if (ts.getPhones().isEmpty())
			{
				ts.getPhones().add(ph);
			}
			if (search.items.isEmpty())
			{
				search.items.add(ts);
			}
		}
	}

	/**
	 * Public counterpart of setPhoneFromServer that fills the raw rather than the formatted number
	 * of the first phone, with the same create-when-empty steps.
	 */
	public static void setRawPhone(String rawPhoneNumber, Search search)
	{
		if (!TextUtils.isEmpty(rawPhoneNumber))
		{
			Item ts = search.items.isEmpty() ? new Item() : search.items.get(0);
			Phone ph = ts.getPhones().isEmpty() ? new Phone() : ts.getPhones().get(0);
			ph.setRawNumber(rawPhoneNumber);
			if (ts.getPhones().isEmpty())
			{
				ts.getPhones().add(ph);
			}
			if (search.items.isEmpty())
			{
				search.items.add(ts);
			}
		}
	}

	/**
	 * createFromContact calls this after adding the contact item, so there it fills the first
	 * address of that item instead of creating a new one.
	 */
	private static void setCountryIso(String countryIso, Search search)
	{
		if (!TextUtils.isEmpty(countryIso))
		{
			Item ts = search.items.isEmpty() ? new Item() : search.items.get(0);
			Address ad = ts.getAddresses().isEmpty() ? new Address() : ts.getAddresses().get(0);
			ad.setCountryIso(countryIso);
			if (ts.getAddresses().isEmpty())
			{
				ts.getAddresses().add(ad);
			}
			if (search.items.isEmpty())
			{
				search.items.add(ts);
			}
		}
	}

	/**
	 * Writes "ret", "clid" and "items"; each put is caught on its own so one failed key does not
	 * drop the others, and items keep their list order.
	 */
	public static JSONObject toJson(Search list)
	{
		if (list == null)
		{
			ClogLogger.logDebug(TAG, "bad Json");
			return null;
		}
		JSONObject ret = new JSONObject();

		try
		{
			ret.put("ret", list.getRetCode());
		} catch (JSONException e1)
		{
			e1.printStackTrace();
		}

		try
		{
			ret.put("clid", list.getClientId());
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		JSONArray items = new JSONArray();
		for (Item item : list.getItems())
		{
			items.put(Item.toJson(item));
		}
		try
		{
			ret.put("items", items);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		return ret;
	}

	public static boolean hasItems(Search search)
	{
		return search != null && search.getItems() != null && search.getItems().size() > 0;
	}

	/**
	 * Returns the raw, not the formatted, number of the first phone of the first item, or null
	 * when either list is missing or empty.
	 */
	public static String getPhoneNumber(Search search)
	{
		if (Search.hasItems(search) && search.getItems().get(0).getPhones() != null
				&& search.getItems().get(0).getPhones().size() > 0)
		{
			return search.getItems().get(0).getPhones().get(0).getRawNumber();
		}
		return null;
	}

	public static String getName(Search s)
	{
		String ret = null;
		if (hasItems(s))
		{
			ret = s.getItems().get(0).getName();
		}
		return ret;
	}

	/**
	 * True only when the first item has at least one address; later items are not checked.
	 */
	public static boolean hasAddress(Search search)
	{
		return search != null && search.getItems() != null && search.getItems().size() > 0
				&& search.getItems().get(0).getAddresses() != null
				&& search.getItems().get(0).getAddresses().size() > 0;
	}

	/**
	 * Builds a search result from the local contact matching the number.
	 *
	 * @return the search, or null if no contact or contact item was found
	 */
	public static Search createFromContact(Context context, String normalizedPhoneNumber,
										   String rawNumber, boolean fromWic)
	{

		DebugUtils.resetTimestamp(context, "INVESTIGATION_KEY_SERVER_RESULT");
		CalldoradoApplication calldoradoApplication = CalldoradoApplication.getInstance(context);

		Contact contact = null;
		// The lookup uses the normalized number, while the raw number is what gets stored on the
		// phone below.
		if ((contact = ContactApi.getApi().getContact(context, normalizedPhoneNumber)) != null)
		{
			Search searchFromContact = new Search();
			// Code 0 makes this read like a successful server result, and the fromContact flag
			// lets getDisplayName and getCallType treat it as a contact.
			searchFromContact.setRetCode(0);
			searchFromContact.setFromContact(true);
			ClogLogger.logDebug(TAG,
					"createSearchFromContact: normalizedPhoneNumber = " + normalizedPhoneNumber +
							", rawNumber = " + rawNumber +
							", contact.getId())= " + contact.getId());

			Item contactItem = ContactApi.getApi().getContactItem(context, contact.getId());
			if (contactItem != null)
			{
				// A contact item without phones gets one phone of type "unknown", which makes
				// isUnknown return true for this search.
				if (contactItem.getPhones() == null || contactItem.getPhones().size() == 0)
				{
					Phone phone = new Phone();
					phone.setRawNumber(rawNumber);
					phone.setFormattedNumber(rawNumber);
					phone.setType("unknown");
					ArrayList phones = new ArrayList();
					phones.add(phone);
					contactItem.setPhones(phones);
				} else
				{
					ClogLogger.logDebug(TAG,
							"createSearchFromContact always set the number received from the phonestate");
					// always set the number that was received from the phonestate
					if (contactItem.getPhones() != null)
					{
						contactItem.getPhones()
								.get(0)
								.setRawNumber(rawNumber);
					}
				}

				// Only an empty name is replaced by the contact's name; a null name stays null.
				if (contactItem.getName() != null)
				{
					if (contactItem.getName().equals(""))
					{
						contactItem.setName(contact.getName());
					}
				}

				contactItem.setSource("contact");

				// Attaching the contact lets getContact and getDisplayName read it back from the
				// first item.
				List<Contact> contacts = new ArrayList<>();
				contacts.add(contact);
				contactItem.setContacts(contacts);

				Search.addItem(searchFromContact, contactItem);

				// The country code is derived from the raw number; an empty result leaves the
				// address list untouched because setCountryIso ignores empty input.
				String countryIso = TelephonyUtil.getPhoneNumberISO(context, rawNumber);

				setCountryIso(countryIso, searchFromContact);

				// The contact item was just added to an empty list, so this first item is that
				// contact item.
				Item item = Search.getFirstItem(searchFromContact);
				ClogLogger.logInfo(TAG, "createSearchFromContact item getIsBusiness(): " +
						item.isBusiness());

				// fromWic chooses whether the result is stored as the last search of the wic
				// config or of the client config.
				if (fromWic)
				{
					calldoradoApplication.getConfigs().getWicConfig().setLastSearch(searchFromContact, TAG);
				} else
				{
					calldoradoApplication.getConfigs().getClientConfig().setLastSearch(searchFromContact, TAG);
				}

				return searchFromContact;
			}
		}
		return null;
	}

	/**
	 * Builds a placeholder with one item holding one phone whose raw number is empty, so readers
	 * of the first phone find one instead of an empty list; retCode stays -1.
	 */
	public static Search createEmpty()
	{
		Search s = new Search();
		ArrayList items = new ArrayList();
		Item item = new Item();
		ArrayList phones = new ArrayList();
		Phone phone = new Phone();
		phone.setRawNumber("");
		phones.add(phone);

		item.setPhones(phones);
		items.add(item);
		s.setItems(items);

		return s;
	}

	public static void addListener(SearchListener listener, boolean delaySearch)
	{
		listeners.add(listener);
	}

	public static void removeListener(SearchListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Addressed to CallerIdActivity by component and to the app's own package, and sent through
	 * LocalBroadcastManager so it stays within the process.
	 */
	public static void sendSearchBroadcast(Context context)
	{
		ComponentName receiver = new ComponentName(context, CallerIdActivity.class);
		Intent intent = new Intent("SEARCH_BROADCAST_ACTION");

		intent.setAction("SEARCH_BROADCAST_ACTION");
		intent.setComponent(receiver);
		intent.setPackage(context.getPackageName());

		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}

	public interface SearchListener
	{
	}

	public Integer getRetCode()
	{
		return retCode;
	}

	public void setRetCode(Integer retCode)
	{
		this.retCode = retCode;
	}

	public String getClientId()
	{
		return clientId;
	}

	public ArrayList<Item> getItems()
	{
		return items;
	}

	public void setItems(ArrayList<Item> items)
	{
		this.items = items;
	}

	public Integer getItemCount()
	{
		return getItems().size();
	}

	/**
	 * Returns null when count is at or past the end of the list.
	 */
	public String getNameAt(int count)
	{
		if (getItemCount() > count)
		{
			ClogLogger
					.logDebug(TAG, "***getNAme(). getITemCount() = " + getItemCount());
			return getItems().get(count).getName();
		}
		return null;
	}

	/**
	 * Rounds the item's score to the nearest integer; null when count is out of range.
	 */
	public Integer getScoreAt(int count)
	{
		if (getItemCount() > count)
		{
			return Math.round(getItems().get(count).getScore());
		}
		return null;

	}

	public Phone getPhoneAt(int itemNum)
	{
		if (getItemCount() > itemNum)
		{
			return getItems().get(itemNum).getPhones().get(0);
		}
		return null;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Search [");
		sb.append("ret=");
		sb.append(retCode);
		sb.append(", ");
		sb.append("clid=");
		sb.append(clientId);

		for (Item item : items)
		{
			sb.append(item.toString());
		}
		sb.append("]");
		return sb.toString();
	}

	/**
	 * Unlike the static getPhoneNumber, returns an empty string rather than null when the first
	 * item or its first phone is missing, and tolerates null entries along the way.
	 */
	public String getPhone()
	{
		String phone = "";
		if (getItems() != null && !getItems().isEmpty() && getItems().get(0) != null &&
				getItems().get(0).getPhones() != null && !getItems().get(0)
				.getPhones()
				.isEmpty() && getItems().get(0)
				.getPhones()
				.get(0) != null)
		{
			phone = getItems().get(0).getPhones().get(0).getRawNumber();
		}

		return phone;
	}

	/**
	 * @return true if the server returned code 100 or the first phone is of type "unknown"
	 */
	public boolean isUnknown()
	{
		boolean u = false;
		if (getRetCode() == 100)
		{
			u = true;
		}
		// Each guard returns the code-100 result early, so when no first phone type exists only
		// the server code decides; for example code 0 with a first phone of type "unknown" gives
		// true.
		try
		{
			if (getItems() == null) return u;
			if (getItems().isEmpty()) return u;
			if (getItems().get(0) == null) return u;
			if (getItems().get(0).getPhones() == null) return u;
			if (getItems().get(0).getPhones().isEmpty()) return u;
			if (getItems().get(0).getPhones().isEmpty()) return u;
			if (getItems().get(0).getPhones().get(0) == null) return u;
			if (getItems().get(0).getPhones().get(0).getType() == null) return u;
			if ("unknown".equals(getItems().get(0).getPhones().get(0).getType()))
			{
				u = true;
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return u;
	}

	/**
	 * Precedence: a contact result uses the contact's name, otherwise a spam-flagged first item
	 * shows the translated spam caller text, otherwise the first item's name; null when none
	 * applies.
	 */
	public String getDisplayName(Context app)
	{
		String name = null;
		if (isFromContact())
		{
			if (getContact() != null)
			{
				name = getContact().getName();
			}
		} else if (isFlagged())
		{
			name = Translations.getInstance(app).spamCaller;
		} else
		{
			if (getItems() != null && getItems().size() > 0 && getItems().get(0) != null)
			{
				name = getItems().get(0).getName();
				ClogLogger.logDebug(TAG, "Search is: " + toString());
			}
		}
		return name;
	}

	public Contact getContact()
	{
		if (getItems() != null && getItems().size() > 0 && getItems().get(0).getContacts() != null &&
				getItems().get(0).getContacts().size() > 0)
		{
			return getItems().get(0).getContacts().get(0);
		}
		return null;
	}

	public boolean isFromContact()
	{
		return fromContact;
	}

	public void setFromContact(boolean fromContact)
	{
		this.fromContact = fromContact;
	}

	/**
	 * Checks run in precedence order with 4 as the fallback: a flagged first item gives 8 even
	 * when completed, a non-contact code-100 result gives 6, then completed gives 2 and incoming
	 * 3; for example an unflagged contact result with code 100 that completed gives 2.
	 */
	public int getCallType(boolean isIncoming, boolean isCompleted)
	{
		int res = 4;

		if (isFlagged())
		{
			res = 8;
		} else if (!isFromContact() && getRetCode() == 100)
		{
			res = 6;
		} else if (isCompleted)
		{
			res = 2;
		} else if (isIncoming)
		{
			res = 3;
		}

		return res;
	}

	/**
	 * Reads the country ISO field of the first item's first address, returning "" rather than null
	 * when it is absent or empty.
	 */
	public String getCountryZipCode()
	{
		String countryZipCode = "";

		if (getItems() != null && getItems().size() > 0)
		{
			Item firstItem = getItems().get(0);

			if (firstItem.getAddresses() != null && firstItem.hasAddress())
			{
				String fetchedCountryZipCode = firstItem.getAddresses().get(0).getCountryIso();

				if (fetchedCountryZipCode != null && !fetchedCountryZipCode.isEmpty())
				{
					countryZipCode = fetchedCountryZipCode;
					ClogLogger
							.logDebug(TAG, "countryZipCode = " + countryZipCode);
				}
			}
		}
		return countryZipCode;
	}

	/**
	 * Only the first item's spam flag counts.
	 */
	public boolean isFlagged()
	{
		boolean flagged = false;

		if (hasItems(this))
		{
			flagged = getItems().get(0).isSpam();
		}
		return flagged;
	}

	public boolean isManualSearch()
	{
		return manualSearch;
	}

	public void setManualSearch(boolean manualSearch)
	{
		this.manualSearch = manualSearch;
	}

	// Returns null if item list is empty or
	// List of items is not empty, list of phones is empty or has null value,
	public String getFormattedPhone()
	{
		String returnValue = null;
		if (getItems() != null && !getItems().isEmpty() && !getItems().get(0).getPhones().isEmpty()
				&& getItems().get(0).getPhones().get(0) != null)
		{
			returnValue = getItems().get(0).getPhones().get(0).getFormattedNumber();
		}
		return returnValue;
	}
}
