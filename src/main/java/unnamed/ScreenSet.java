/*
 * Serializable set of screens, each an ActionGroup, plus a fuid string, read from and written to
 * org.json objects under the keys fuid and screens. fromJson swallows a missing or malformed field
 * and keeps its default, an empty fuid or an empty list. toJson writes the same two keys.
 * getScreenById turns a numeric id into a type name through ActionGroup.getTypeName and returns
 * the first stored group of that type that has actions, otherwise a fresh default group.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScreenSet implements Serializable {
    private final static String TAG = ScreenSet.class.getSimpleName();
    private String fuid = "";
    private ArrayList<ActionGroup> screens = new ArrayList<>();

    public ScreenSet() {
        this.screens = new ArrayList<>();
    }

    public static ScreenSet fromJson(JSONObject jsonObject) {
        ScreenSet screenSet = new ScreenSet();

        try {
            screenSet.fuid = jsonObject.getString("fuid");
        } catch (JSONException e) {
        }
        try {
            // If one element fails to parse, the loop stops there, and groups added before it stay
            // in the list.
            JSONArray jArray = jsonObject.getJSONArray("screens");
            for (int j = 0; j < jArray.length(); j++) {
                ActionGroup actionGroup = ActionGroup.fromJson(jArray.getJSONObject(j));
                screenSet.getScreens().add(actionGroup);
            }
        } catch (JSONException e) {
        }

        return screenSet;
    }

    public static JSONObject toJson(ScreenSet screenSet) {
        // A null set gives null rather than an empty object.
        if (screenSet == null) return null;

        JSONObject json = new JSONObject();

        try {
            json.put("fuid", screenSet.getFuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray jsonArray = new JSONArray();
        for (ActionGroup actionGroup : screenSet.getScreens()) {
            jsonArray.put(ActionGroup.toJson(actionGroup));
        }
        try {
            json.put("screens", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public String getFuid() {
        return fuid;
    }

    public ArrayList<ActionGroup> getScreens() {
        return screens;
    }

    public ActionGroup getScreenById(int id) {
        // Groups with no actions are skipped, so an empty stored group falls through to the
        // default.
        for (ActionGroup actionGroup : screens) {
            if (actionGroup.getType().equals(ActionGroup.getTypeName(id))
                    && !actionGroup.getActions().isEmpty()) {
                return actionGroup;
            }
        }

        // The default group is built anew on each miss and is not added to screens.
        return ActionGroup.createDefaultList(ActionGroup.getTypeName(id));
    }

    @Override
    public String toString() {
        // Lists only the group types, e.g. two groups of types a and b give "a, b".
        return screens.stream().map(ActionGroup::getType).collect(Collectors.joining(", "));
    }
}
