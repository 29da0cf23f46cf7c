/*
 * Holds a type and a name string and converts them to and from a JSON object with "type" and
 * "name" keys. fromJson leaves a field null when its key is missing, and toJson returns null for a
 * null model.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public class NamedTypeModel {

	private String		type;
	private String		name;

	NamedTypeModel() {
		super();
	}

	protected static NamedTypeModel fromJson(JSONObject jAlert) {
		final NamedTypeModel alert = new NamedTypeModel();
		try {
			alert.setType(jAlert.getString("type"));
		} catch (JSONException x) {
		}

		try {
			alert.setName(jAlert.getString("name"));
		} catch (JSONException x) {
		}

		return alert;
	}

	public static JSONObject toJson(NamedTypeModel alert) {
		if (alert == null) return null;
		final JSONObject jAlert = new JSONObject();
		try {
			// A null field produces no key, because JSONObject.put with a null value removes that
			// mapping.
			jAlert.put("type", alert.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			jAlert.put("name", alert.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jAlert;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
