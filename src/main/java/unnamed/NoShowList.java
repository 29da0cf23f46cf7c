/*
 * Reads strings from a JSON object's "noshowlist" array into a list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoShowList implements Serializable {
	
	private ArrayList noShowItems = new ArrayList();

	public static NoShowList fromJson(JSONObject jsonObject) {
		
		NoShowList noShowList = new NoShowList();

		try {
			
			// A missing key or a bad element ends reading quietly and keeps the items read so far;
			// a missing key gives an empty list.
			JSONArray jArr = jsonObject.getJSONArray("noshowlist");
			
			for (int i = 0; i < jArr.length(); i++) {
				noShowList.noShowItems.add(jArr.getString(i));
			}
			
		} catch (JSONException e) {

		}
		
		return noShowList;
	}

	public ArrayList getNoShowItems() {
		return noShowItems;
	}
}
