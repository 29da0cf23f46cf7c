/*
 * Holds three public string fields and converts them to and from a JSON object with the keys
 * "type", "name" and "topic-id". fromJson starts from empty strings and reads each key on its own.
 * toJson returns null for a null argument.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicInfo  implements Serializable {
	public String type;
	public String name;
	public String topicId;

	public TopicInfo(String type, String name, String topicId) {
		this.type = type;
		this.name = name;
		this.topicId = topicId;
	}

	TopicInfo() {
		type = "";
		name = "";
		topicId = "";
	}

	/**
	 * Each key has its own try, so a missing key leaves only that field as "" and the others are
	 * still filled.
	 */
	protected static TopicInfo fromJson(final JSONObject json) {
		TopicInfo topicInfo = new TopicInfo();
		try {
			topicInfo.setType(json.getString("type"));
		} catch (JSONException ignore) {

		}
		try {
			topicInfo.setName(json.getString("name"));
		} catch (JSONException ignore) {

		}
		try {
			topicInfo.setTopicId(json.getString("topic-id"));
		} catch (JSONException ignore) {

		}
		return topicInfo;
	}

	public String getType() {
		return type;
	}

	public void setType(final String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(final String name) {
		this.name = name;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(final String topicId) {
		this.topicId = topicId;
	}

	/**
	 * Each put is wrapped on its own, so a failure on one key is printed and the rest are still
	 * written. Under org.json, a field that is null is left out of the object.
	 */
	public static JSONObject toJson(TopicInfo topicInfo){
		if(topicInfo == null) {
			return null;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", topicInfo.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jsonObject.put("name", topicInfo.getName());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		try {
			jsonObject.put("topic-id", topicInfo.getTopicId());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
}
