/*
 * Holds one card entry's type (in t), name (in n) and topic id. It reads and writes these as JSON
 * under the keys type, name and topic-id, and maps the name to a numeric card code. fromJson
 * starts from the no-argument constructor, so absent keys stay as empty strings, and toJson
 * returns null for a null action. The code from getCardType depends only on the name.
 */
package unnamed;

import com.calldorado.log.ClogLogger;
import org.json.JSONException;
import org.json.JSONObject;

public class CardAction {

    public String t;
    public String n;
    public String topicId;
    /**
     * Starts at 0 with both constructors; neither the JSON methods nor getCardType read or write
     * it.
     */
    public double weight = 0;

    public CardAction(String type, String name, String topicId) {
        t = type;
        n = name;
        this.topicId = topicId;
    }

    /**
     * Used by fromJson. Every field starts as an empty string, so a key missing from the JSON
     * leaves its field empty rather than null.
     */
    CardAction() {
        t = "";
        n = "";
        topicId = "";
        weight = 0;
    }

    protected static CardAction fromJson(JSONObject obj) {
        CardAction action = new CardAction();
        // Each key is read in its own try block, so a missing key leaves only that field empty
        // while the others are still read.
        try {
            action.setType(obj.getString("type"));
        } catch (JSONException jsonException) {
        }
        try {
            action.setName(obj.getString("name"));
        } catch (JSONException jsonException) {
        }
        try {
            action.setTopicId(obj.getString("topic-id"));
        } catch (JSONException jsonException) {
        }
        return action;
    }

    /**
     * A null field is left out of the result, since putting a null value removes the key rather
     * than storing it.
     */
    public static JSONObject toJson(CardAction action) {
        if (action == null) {
            return null;
        }
        JSONObject asJson = new JSONObject();
        try {
            asJson.put("type", action.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            asJson.put("name", action.getName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A failure on this key is ignored without a stack trace, unlike the two keys above.
        try {
            asJson.put("topic-id", action.getTopicId());
        } catch (JSONException jsonException) {
        }
        return asJson;

    }

    public String getType() {
        return t;

    }

    public void setType(String type) {
        this.t = type;
    }

    public String getName() {
        return n;
    }

    public void setName(String name) {
        this.n = name;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    /**
     * Matches the name exactly and case-sensitively against the known card names and returns that
     * name's code, or 0 for any other name. The type is only logged. The name must not be null,
     * since switching on a null String throws NullPointerException.
     */
    public int getCardType() {
        ClogLogger.logDebug("CardListAction", "name = " + n + ",      type = " + t);
        switch (n) {
            case "maps":
                return 320;
            case "news":
                return 490;
            case "livenews":
                return 730;

            case "weather":
                return 310;
            case "email":
                return 340;

            case "nativead":

                return 500;
            case "nativeaction":
                return 400;
            case "feature":
                return 720;
            case "corona":
                return 321;
            case "facts":
                return 510;

            case "greetings":
                return 430;
            case "rate":
                return 450;
            case "calllog":
                return 480;
            case "carousel":
                return 410;
            case "favourite":
                return 670;
            case "reminder":
                return 440;
            case "search":
                return 690;
            case "searchgoogle":
                return 460;
            case "no_answer":
                return 680;
            case "helpus":
                return 390;
            case "quotes":
                return 520;
            case "warn":
                return 370;
            case "callinfo":
                return 300;
            case "contactinfo":
                return 420;

            case "abentry":
                return 350;
            case "bannerfree":
                return 380;
            case "ads":
                return 360;
            case "alternative_card":
                return 740;
            case "gamezop":
                return 750;

            //Car mode
            case "car_native":
                return 660;
            case "car_block":
                return 650;
            case "car_callback":
                return 600;
            case "car_settings":
                return 640;
            case "car_sendsms":
                return 630;
            case "car_fastreply":
                return 610;
            case "car_addcontact":
                return 620;
            default:
                return 0;
        }

    }
}
