/*
 * Holds a named list of actions and converts it to and from org.json objects, building each entry
 * with NamedTypeModel.fromJson and writing it back with NamedTypeModel.toJson.
 */
package unnamed;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActionGroup {

    /**
     * Kept when fromJson finds no readable "name" string, because that failure is swallowed.
     */
    private String name = "vp-wic-mute";

    public ArrayList getActions() {
        return actions;
    }

    public void setActions(ArrayList actions) {
        this.actions = actions;
    }

    /**
     * Raw list whose entries fromJson and toJson treat as NamedTypeModel, so any other element
     * type given to setActions makes toJson throw ClassCastException.
     */
    private ArrayList actions = new ArrayList();

    protected static ActionGroup fromJson(JSONObject msg) {
        ActionGroup actionGroup = new ActionGroup();
        try {
            actionGroup.setName(msg.getString("name"));
        } catch (JSONException ignore) {}
        try {
            // A missing "actions" array leaves the empty default list. If any element fails to
            // read, the whole array is dropped, because tms is only assigned after the loop
            // finishes.
            JSONArray topicModelJSONArray = msg.getJSONArray("actions");
            ArrayList<NamedTypeModel> tms = new ArrayList<>();
            int j;
            for (j = 0; j < topicModelJSONArray.length(); j++) {
                tms.add(NamedTypeModel.fromJson(topicModelJSONArray.getJSONObject(j)));
            }
            actionGroup.setActions(tms);
        } catch (JSONException ignore) {
        }
        return actionGroup;
    }

    public static JSONObject toJson(ActionGroup ag) {
        if (ag == null) return null;
        JSONObject msg = new JSONObject();
        try {
            msg.put("name", ag.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray tmsJA = new JSONArray();
        for (NamedTypeModel tm : (ArrayList<NamedTypeModel>) ag.getActions()) {
            tmsJA.put(NamedTypeModel.toJson(tm));
        }
        try {
            msg.put("actions", tmsJA);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
