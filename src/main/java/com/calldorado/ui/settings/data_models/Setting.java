/*
 * Holds the on/off state of the call-type toggles and their in-contacts variants, plus location,
 * tutorials and notifications flags. It converts that state to and from a JSON array of {name,
 * active} entries. The argument constructors derive the wic flags from the call toggles, while
 * createSetting reads wic and wic-in-contact directly from the JSON without deriving them.
 * Location, tutorials and notifications are not written to the JSON, so a toJson and createSetting
 * round trip leaves them false.
 */
package com.calldorado.ui.settings.data_models;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;

/**
 * Class that represents the settings activity page for our flow configuration
 */
public class Setting implements Serializable
{

	/**
	 * In JSON, noAnswer is named redial; the other call toggles use hyphenated forms of their
	 * names, and the contacts variants add -in-contact.
	 */
	private boolean noAnswer;
	private boolean noAnswerInContacts;
	private boolean missedCall;
	private boolean missedCallInContacts;
	private boolean completedCall;
	private boolean completedCallInContacts;
	private boolean unknownCaller;
	private boolean locationEnabled;
	private boolean tutorialsEnabled;
	private boolean notificationsEnabled;


	/**
	 * Set only by the argument constructors, which derive them, or by createSetting; the
	 * no-argument constructor leaves both false.
	 */
	private boolean wic = false;
	private boolean wicInContacts = false;

	/**
	 * Default constructor
	 */
	public Setting()
	{
		noAnswer = false;
		noAnswerInContacts = false;
		missedCall = false;
		missedCallInContacts = false;
		completedCall = false;
		completedCallInContacts = false;
		unknownCaller = false;
		locationEnabled = false;
		tutorialsEnabled = false;
		notificationsEnabled = false;
	}

    /**
     * Returns a fresh Setting object based of
     * a JSONArray with the setting configuration.
     * Parsing stops at the first malformed entry.
     *
     * @param input JSONArray with the setting configuration
     * @return filled Setting object
     */
    public static Setting createSetting(JSONArray input) {
        // Starts from all-false defaults, so toggles absent from the array stay false, as do
        // location, tutorials and notifications.
        Setting result = new Setting();

        try {
            for (int i = 0; i < input.length(); i++) {
                JSONObject obj = input.getJSONObject(i);
                // Names match case-insensitively, and unknown names are skipped. If a name
                // repeats, the later entry wins:
                // [{name:"REDIAL",active:true},{name:"redial",active:false}] ends with noAnswer
                // false.
                if (obj.getString("name").equalsIgnoreCase("wic")) {
                    result.wic = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("wic-in-contact")) {
                    result.wicInContacts = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("redial")) {
                    result.noAnswer = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("redial-in-contact")) {
                    result.noAnswerInContacts = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("missed-call")) {
                    result.missedCall = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("missed-call-in-contact")) {
                    result.missedCallInContacts = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("completed-call")) {
                    result.completedCall = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("completed-call-in-contact")) {
                    result.completedCallInContacts = obj.getBoolean("active");
                } else if (obj.getString("name").equalsIgnoreCase("unknown-caller")) {
                    result.unknownCaller = obj.getBoolean("active");
                }
            }
        } catch (JSONException e) {
            // An entry that is not an object, or that lacks a readable name or active value, ends
            // parsing here; values read before it are kept.
            return result;
        }

        return result;
    }

    /**
     * @return true if any of the in-contacts settings is enabled
     */
    public boolean isContactEnabled() {
        return (completedCallInContacts || noAnswerInContacts || missedCallInContacts);
    }

    /**
     * Converts a setting object to a JSONArray.
     *
     * @return the JSONArray, or null if it could not be built
     */
    public static JSONArray toJson(Setting setting) {
        // Writes nine entries in fixed order, from wic to unknown-caller, using the same names
        // createSetting reads.
        JSONArray result = new JSONArray();

        try {
            JSONObject wicObj = new JSONObject();
            wicObj.put("name", "wic");
            wicObj.put("active", setting.wic);
            result.put(wicObj);

            JSONObject wicContactObj = new JSONObject();
            wicContactObj.put("name", "wic-in-contact");
            wicContactObj.put("active", setting.wicInContacts);
            result.put(wicContactObj);

            JSONObject completedObj = new JSONObject();
            completedObj.put("name", "completed-call");
            completedObj.put("active", setting.isCompletedCall());
            result.put(completedObj);

            JSONObject completedContactObj = new JSONObject();
            completedContactObj.put("name", "completed-call-in-contact");
            // This getter writes a debug log each time it is called, so every toJson call logs
            // once.
            completedContactObj.put("active", setting.isCompletedCallInContacts());
            result.put(completedContactObj);

            JSONObject missedObj = new JSONObject();
            missedObj.put("name", "missed-call");
            missedObj.put("active", setting.isMissedCall());
            result.put(missedObj);

            JSONObject missedContactObj = new JSONObject();
            missedContactObj.put("name", "missed-call-in-contact");
            missedContactObj.put("active", setting.isMissedCallInContacts());
            result.put(missedContactObj);

            JSONObject redialObj = new JSONObject();
            redialObj.put("name", "redial");
            redialObj.put("active", setting.isNoAnswer());
            result.put(redialObj);

            JSONObject redialContactObj = new JSONObject();
            redialContactObj.put("name", "redial-in-contact");
            redialContactObj.put("active", setting.isNoAnswerInContacts());
            result.put(redialContactObj);

            JSONObject unknownObj = new JSONObject();
            unknownObj.put("name", "unknown-caller");
            unknownObj.put("active", setting.isUnknownCaller());
            result.put(unknownObj);
        } catch (JSONException e) {
            return null;
        }

        return result;
    }
    /**
     * The contacts variants and wicInContacts stay false here. wic turns on when any of the four
     * toggles is on, e.g. only unknownCaller true still gives wic true.
     */
    public Setting(boolean noAnswer, boolean missedCall, boolean completedCall, boolean unknownCaller) {
        this.noAnswer = noAnswer;
        this.missedCall = missedCall;
        this.completedCall = completedCall;
        this.unknownCaller = unknownCaller;
        if (this.missedCall | this.completedCall | this.noAnswer | this.unknownCaller)
            this.wic = true;
    }

    public Setting(boolean noAnswer,
                   boolean noAnswerInContacts,
                   boolean missedCall,
                   boolean missedCallInContacts,
                   boolean completedCall,
                   boolean completedCallInContacts,
                   boolean unknownCaller,
                   boolean locationEnabled,
                   boolean tutorialsEnabled,
                   boolean notificationsEnabled) {
		this.noAnswer = noAnswer;
		this.noAnswerInContacts = noAnswerInContacts;
		this.missedCall = missedCall;
		this.missedCallInContacts = missedCallInContacts;
		this.completedCall = completedCall;
		this.completedCallInContacts = completedCallInContacts;
		this.unknownCaller = unknownCaller;
		this.locationEnabled = locationEnabled;
		this.tutorialsEnabled = tutorialsEnabled;
		this.notificationsEnabled = notificationsEnabled;

		// wic derives from the four call toggles, and wicInContacts needs both wic and an
		// in-contacts toggle. Example: with only missedCallInContacts true, wic is false, so
		// wicInContacts stays false even though isContactEnabled returns true.
		wic = noAnswer | missedCall | unknownCaller | completedCall;
		if (wic && isContactEnabled()) {
			wicInContacts = true;
		}
	}

	public boolean isNoAnswer() {
		return noAnswer;
	}

	public boolean isNoAnswerInContacts() {
		return noAnswerInContacts;
	}

	public boolean isMissedCall() {
		return missedCall;
	}

	public boolean isMissedCallInContacts() {
		return missedCallInContacts;
	}

	public boolean isCompletedCall() {
		return completedCall;
	}

	public boolean isCompletedCallInContacts() {
		// Logged under the tag "test" on every read.
		ClogLogger.logDebug("test", "completedCallInContacts = " + completedCallInContacts);
		return completedCallInContacts;
	}

	public boolean isUnknownCaller() {
		return unknownCaller;
	}

	public boolean isLocationEnabled() {
		return locationEnabled;
	}

	public boolean isTutorialsEnabled() {
		return tutorialsEnabled;
	}

	public boolean isNotificationsEnabled() {
		return notificationsEnabled;
	}

	/**
	 * @return true if all the toggles are disabled
	 */
	public boolean isAllDisabled() {
		// Checks the seven call toggles only; wic, wicInContacts, location, tutorials and
		// notifications do not affect the result.
		if (!noAnswer && !noAnswerInContacts && !missedCall && !missedCallInContacts && !completedCall && !completedCallInContacts && !unknownCaller) {
			return true;
		}
		return false;
	}

	/**
	 * @return true if all the toggles are enabled
	 */
	public boolean isAllEnabled() {
		// Uses the same seven toggles as isAllDisabled, so a Setting with mixed values is neither
		// all enabled nor all disabled.
		if (noAnswer && noAnswerInContacts && missedCall && missedCallInContacts && completedCall && completedCallInContacts && unknownCaller) {
			return true;
		}
		return false;
	}

    @NotNull
    @Override
    public String toString()
    {
        // wic and wicInContacts are left out of this text.
        return "Setting{" +
                "noAnswer=" + noAnswer +
                ", noAnswerInContacts=" + noAnswerInContacts +
                ", missedCall=" + missedCall +
                ", missedCallInContacts=" + missedCallInContacts +
                ", completedCall=" + completedCall +
                ", completedCallInContacts=" + completedCallInContacts +
                ", unknownCaller=" + unknownCaller +
                ", locationEnabled=" + locationEnabled +
                ", tutorialsEnabled=" + tutorialsEnabled +
                ", notificationsEnabled=" + notificationsEnabled +
                '}';
    }
}
