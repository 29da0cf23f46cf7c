/*
 * Serializable record of a topic's type, name and id, converted to and from org.json objects under
 * the keys "type", "name" and "topic-id".
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicModel implements Serializable {

    public String type;
    public String name;
    public String topicId;

    public TopicModel(String type, String name, String topicId) {
        this.type = type;
        this.name = name;
        this.topicId = topicId;
    }

    /**
     * Package-private default used by fromJson, so keys that are absent read back as empty strings
     * rather than null.
     */
    TopicModel() {
        this.type = "";
        this.name = "";
        this.topicId = "";
    }

    protected static TopicModel fromJson(JSONObject msg) {
        TopicModel topicModel = new TopicModel();
        // Each key is read in its own try block, so a missing key keeps its empty default without
        // affecting the others.
        try {
            topicModel.setType(msg.getString("type"));
        } catch (JSONException ignore) {
        }
        try {
            topicModel.setName(msg.getString("name"));
        } catch (JSONException ignore) {
        }
        try {
            topicModel.setTopicId(msg.getString("topic-id"));
        } catch (JSONException ignore) {
        }
        return topicModel;
    }

    public static JSONObject toJson(TopicModel tm) {
        // A null model gives null rather than an empty object.
        if (tm == null) return null;
        JSONObject msg = new JSONObject();
        try {
            msg.put("type", tm.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            msg.put("name", tm.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The id is written under "topic-id", the same key fromJson reads, so a model survives
            // a round trip.
            msg.put("topic-id", tm.getTopicId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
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

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public void setName(String name) {
        this.name = name;
    }
}
