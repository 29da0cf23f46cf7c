package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable lookup result: return code, said id and a list of address strings.
 */
public class LookupResponse implements Serializable
{
	private String returnCode = null;
	private List addresses;
	private String saidId = null;

	public LookupResponse()
	{
		addresses = new ArrayList();
	}

	/**
	 * Keeps the caller's list itself; addresses must not be null for toJson.
	 */
	public LookupResponse(String c, String id, ArrayList addresses)
	{
		new ArrayList();
		this.returnCode = c;
		this.addresses = addresses;
		saidId = id;
	}

	/**
	 * Absent fields leave returnCode and saidId null and addresses empty.
	 */
	public static LookupResponse fromJson(JSONObject jsonObject)
	{
		LookupResponse lookupResponse = new LookupResponse();
		try
		{
			lookupResponse.returnCode = jsonObject.getString("ret");
		}
		catch (JSONException je) {
			//No value for 'ret'
		}
		try
		{
			lookupResponse.saidId = jsonObject.getString("said");
		}
		catch (JSONException je) {
			//No value for 'said'
		}
		try
		{
			JSONArray jsonArray = jsonObject.getJSONArray("addresses");

			int i = 0;
			// isNull is true both past the end and at a JSON null, so reading stops at the first
			// null entry; ["a", null, "b"] yields only "a".
			while (!jsonArray.isNull(i))
			{
				lookupResponse.addresses.add(jsonArray.getString(i));
				i++;
			}

		}
		catch (JSONException je) {
			//No value for 'addresses'
		}
		return lookupResponse;
	}

	/**
	 * Returns null for null input; the keys match those fromJson reads.
	 */
	public static JSONObject toJson(LookupResponse lookupResponse)
	{

		if(lookupResponse == null){
			return null;
		}

		JSONObject jsonLookupResponse = new JSONObject();

		//Return Code
		try {
			jsonLookupResponse.put("ret", lookupResponse.getReturnCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		//get SAID
		try {
			jsonLookupResponse.put("said", lookupResponse.getSaidId());
		} catch (JSONException e) {
			e.printStackTrace();
		}


		JSONArray jsonArray = new JSONArray();

		for(String s : (List<String>) lookupResponse.getAddresses())
		{
			jsonArray.put(s);
		}

		try
		{
			jsonLookupResponse.put("addresses", jsonArray);
		}
		catch (JSONException e)
		{
			e.printStackTrace();

		}


		return jsonLookupResponse;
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
		return addresses;
	}
}
