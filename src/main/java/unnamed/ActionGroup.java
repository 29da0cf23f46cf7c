/*
 * Holds a group type name and an ordered list of TopicInfo actions, and converts them to and from
 * JSON under the keys name and actions; TopicInfo serializes each action. fromJson keeps the
 * default value for any part that is missing from the JSON or fails to parse. createDefaultList
 * builds a fallback group of a given type with two fixed actions. getTypeName maps the numbers 1
 * to 8 onto type names, and any other number gives default.
 */
package unnamed;

import com.appvestor.logging.sdk.ALog;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionGroup implements Serializable {

    protected static ActionGroup fromJson(JSONObject json) {
        ActionGroup actionGroup = new ActionGroup();

        try {
            // If name is missing, the exception is swallowed and the type stays search.
            actionGroup.setType((json.getString("name")));
        } catch (JSONException e) {
        }

        try {
            // The list is replaced only after every element has parsed; if actions is missing or
            // any element fails, the group keeps its empty default list.
            JSONArray actions = json.getJSONArray("actions");
            ArrayList<TopicInfo> tiList = new ArrayList<>();
            for (int i = 0; i < actions.length(); i++) {
                tiList.add(TopicInfo.fromJson(actions.getJSONObject(i)));
            }
            actionGroup.setActions(tiList);

        } catch (JSONException e) {
        }

        return actionGroup;
    }

    public static JSONObject toJson(ActionGroup actionGroup) {

        // A null group gives null rather than an empty object.
        if (actionGroup == null) return null;

        JSONObject obj = new JSONObject();

        try {
            obj.put("name", actionGroup.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray actions = new JSONArray();

        for (TopicInfo t : actionGroup.getActions()) {
            actions.put(TopicInfo.toJson(t));
        }

        try {
            obj.put("actions", actions);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return obj;
    }


    /**
     * Example: 3 gives missed, while 0, 9 or any negative number gives default.
     */
    public static String getTypeName(int pos) {
        switch (pos) {
            case 1:
                return "search";
            case 2:
                return "completed";
            case 3:
                return "missed";
            case 4:
                return "redial";
            case 5:
                return "autosuggest";
            case 6:
                return "unknown";
            case 7:
                return "alternatives";
            case 8:
                return "spam";
            default:
                return "default";
        }
    }


    public static ActionGroup createDefaultList(String type) {

        ALog.INSTANCE.d(ActionGroup.class.getSimpleName(), "Default List AND type = " + type);
        ActionGroup ag = new ActionGroup();
        ag.setType(type);
        // These append to the empty initial list, so the group holds exactly these two actions, in
        // this order.
        ag.actions.add(new TopicInfo("action", "nativeaction", ""));
        ag.actions.add(new TopicInfo("action", "gamezop", ""));

        return ag;
    }


    // Action group type and the arraylist of actions belonging to that type
    private String type = "search";
    /**
     * Starts empty, so getActions and toJson have a list to read before setActions is ever called.
     */
    private ArrayList<TopicInfo> actions = new ArrayList<TopicInfo>();

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<TopicInfo> getActions() {
        return actions;
    }

    public void setActions(ArrayList<TopicInfo> actions) {
        this.actions = actions;
    }
}
