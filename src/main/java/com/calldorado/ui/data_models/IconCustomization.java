/*
 * Holds the icon choice for each after-call card and action by pairing a built-in default drawable
 * with an optional host-supplied override. The constructor reads a JSON string from the host app
 * config and copies any integer values it finds into the override slots, and setters can change
 * those slots later. Each getter passes its pair to resolveIcon, which picks the default when the
 * server forces the default UI and otherwise prefers a nonzero override. toJson writes the
 * override slots back out under the same keys that parseJson reads, so its output can be parsed
 * again into the same overrides.
 */
package com.calldorado.ui.data_models;

import android.text.TextUtils;

import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.log.ClogLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The arrays are created by field initializers, so every instance owns its own pairs and overrides
 * set on one instance never affect another.
 */
public class IconCustomization {

    /**
     * Used only by resolveIcon to read the server-side force-default flag. It is assigned at the
     * end of the constructor, so resolveIcon works only on a fully built instance.
     */
    private Configs configuration;

    // Each entry holds the default drawable at index 0 and the custom override at index 1 (0 = none)
    private int[] greetingsCard = {R.drawable.cdo_ic_greetings, 0};
    private int[] summaryCard = {R.drawable.cdo_ic_calll_summary, 0};
    private int[] addressCard = {R.drawable.cdo_ic_map, 0};
    private int[] alternativeBusinessCard = {R.drawable.cdo_ic_business, 0};
    private int[] missedCallCard = {R.drawable.cdo_ic_missed_call_card, 0};
    private int[] weatherCard = {R.drawable.cdo_ic_weather, 0};
    private int[] newsCard = {R.drawable.cdo_ic_news, 0};
    private int[] emailCard = {R.drawable.cdo_ic_email, 0};
    private int[] historyCard = {R.drawable.cdo_ic_historical_facts, 0};
    private int[] rateBusinessCard = {R.drawable.cdo_ic_rate, 0};
    private int[] helpUsIdentifyCard = {R.drawable.cdo_ic_help, 0};
    private int[] searchOnGoogleCard = {R.drawable.cdo_ic_search, 0};
    private int[] warnYourFriendsCard = {R.drawable.cdo_ic_warn, 0};
    private int[] favouriteCard = {R.drawable.cdo_ic_favourite, 0};
    /**
     * No key in parseJson and no setter in this class writes this entry's override slot. Because
     * the field is private, getQuotesCard returns its default drawable whatever the JSON or the
     * server flag says.
     */
    private int[] quotesCard = {R.drawable.cdo_ic_quotes, 0};

    /**
     * The action entries start with 0 as their default, so without an override their getters
     * return 0 rather than a drawable. When the server forces default UI they also return 0, even
     * if an override is set.
     */
    private int[] callAction = {0, 0};
    private int[] saveContactAction = {0, 0};
    private int[] editContactAction = {0, 0};
    private int[] messageAction = {0, 0};
    private int[] quickMessageAction = {0, 0};
    private int[] settingsAction = {0, 0};
    /**
     * Unlike the other actions, this one has a real default drawable, so it still resolves to a
     * drawable when no override is set or when default UI is forced.
     */
    private int[] backToAftercallAction = {R.drawable.cdo_ic_badge, 0};

    public IconCustomization(Configs cConfig) {
        // The expected content is a JSON object of key to int pairs. The keys must match the
        // literal names in parseJson exactly, because JSONObject key lookup is case-sensitive.
        String data = cConfig.getHostAppConfig().getCustomIconJson();

        // The raw string is logged before parsing, so a malformed value still appears in the log.
        ClogLogger.logInfo("IconCustomization", data);
        // A null or empty string skips parsing and leaves every override at 0, so all getters fall
        // back to their defaults.
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject json = new JSONObject(data);
                parseJson(json);
            } catch (JSONException e) {
                // Malformed JSON is only printed. The object is still built with default icons
                // instead of failing construction.
                e.printStackTrace();
            }
        }

        configuration = cConfig;
    }

    /**
     * Copies each recognised key into its matching override slot and ignores unknown keys. Each
     * key has its own try block, so a value that cannot be read as an int, such as
     * "GreetingsCard":"abc", throws and is caught for that key alone while the later keys are
     * still read. A key that is absent keeps whatever override was already stored.
     */
    private void parseJson(JSONObject json) {

        try {
            // For example, {"GreetingsCard": 7} sets the override to 7, so getGreetingsCard
            // returns 7 unless default UI is forced.
            if (json.has("GreetingsCard")) greetingsCard[1] = json.getInt("GreetingsCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("SummaryCard")) summaryCard[1] = json.getInt("SummaryCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("AddressCard")) addressCard[1] = json.getInt("AddressCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("AlternativeBusinessCard"))
                alternativeBusinessCard[1] = json.getInt("AlternativeBusinessCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("MissedCallCard")) missedCallCard[1] = json.getInt("MissedCallCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("WeatherCard")) weatherCard[1] = json.getInt("WeatherCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("NewsCard")) newsCard[1] = json.getInt("NewsCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("EmailCard")) emailCard[1] = json.getInt("EmailCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("HistoryCard")) historyCard[1] = json.getInt("HistoryCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("RateBusinessCard")) rateBusinessCard[1] = json.getInt("RateBusinessCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("HelpUsIdentifyCard"))
                helpUsIdentifyCard[1] = json.getInt("HelpUsIdentifyCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("SearchOnGoogleCard"))
                searchOnGoogleCard[1] = json.getInt("SearchOnGoogleCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("WarnYourFriendsCard"))
                warnYourFriendsCard[1] = json.getInt("WarnYourFriendsCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("FavouriteCard")) favouriteCard[1] = json.getInt("FavouriteCard");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // Action overrides are read the same way as card overrides. A stored 0 cannot be told
            // apart from having no override.
            if (json.has("CallAction")) callAction[1] = json.getInt("CallAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("SaveContactAction"))
                saveContactAction[1] = json.getInt("SaveContactAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("EditContactAction"))
                editContactAction[1] = json.getInt("EditContactAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("MessageAction")) messageAction[1] = json.getInt("MessageAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("QuickMessageAction"))
                quickMessageAction[1] = json.getInt("QuickMessageAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("SettingsAction")) settingsAction[1] = json.getInt("SettingsAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            if (json.has("BackToAftercallAction"))
                backToAftercallAction[1] = json.getInt("BackToAftercallAction");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Serialises only the override slots, never the defaults, so an entry with no override is
     * written as 0. Because the keys mirror parseJson, feeding this output to a new instance's
     * config JSON restores the same overrides.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();

        try {
            json.put("GreetingsCard", greetingsCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("SummaryCard", summaryCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("AddressCard", addressCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("AlternativeBusinessCard", alternativeBusinessCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("MissedCallCard", missedCallCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("WeatherCard", weatherCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("NewsCard", newsCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("EmailCard", emailCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("HistoryCard", historyCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("RateBusinessCard", rateBusinessCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("HelpUsIdentifyCard", helpUsIdentifyCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("SearchOnGoogleCard", searchOnGoogleCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("WarnYourFriendsCard", warnYourFriendsCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("FavouriteCard", favouriteCard[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("CallAction", callAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("SaveContactAction", saveContactAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("EditContactAction", editContactAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("MessageAction", messageAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("QuickMessageAction", quickMessageAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("SettingsAction", settingsAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            json.put("BackToAftercallAction", backToAftercallAction[1]);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        // Each put sits in its own try block, so a failure on one key still returns an object that
        // holds the others.
        return json;
    }

    // Returns the custom icon when one is set, otherwise the default drawable
    public int resolveIcon(int[] icons) {
        // The server flag takes priority over any override: when it is set, index 0 is returned
        // even if a custom icon was configured. Callers must pass an array of at least two
        // elements, because both slots can be read.
        if (configuration.getCommunicationConfig().isServerForceDefaultUI()) {
            return icons[0];
        } else {
            // Only 0 means "no override". Any other value, including negative ones such as -1, is
            // returned unchanged. Example: greetingsCard {default, 0} resolves to the default,
            // while after setGreetingsCard(5) it resolves to 5.
            if (icons[1] != 0) {
                return icons[1] == -1 ? -1 : icons[1];
            }
        }
        return icons[0];
    }

    /**
     * Passing 0 clears the override, so the getter falls back to the default. The value is not
     * checked against real resources.
     */
    public void setGreetingsCard(int greetingsCard) {
        this.greetingsCard[1] = greetingsCard;
    }

    /**
     * The icon is resolved on every call, so a change to the server flag or to an override takes
     * effect on the next read.
     */
    public int getGreetingsCard() {
        return resolveIcon(greetingsCard);
    }

    public int getQuotesCard() {
        return resolveIcon(quotesCard);
    }

    public void setSummaryCard(int summaryCard) {
        this.summaryCard[1] = summaryCard;
    }

    public int getSummaryCard() {
        return resolveIcon(summaryCard);
    }

    public void setAddressCard(int icon) {
        this.addressCard[1] = icon;
    }

    public int getAddressCard() {
        return resolveIcon(addressCard);
    }

    public void setAlternativeBusinessCard(int alternativeBusinessCard) {
        this.alternativeBusinessCard[1] = alternativeBusinessCard;
    }

    public int getAlternativeBusinessCard() {
        return resolveIcon(alternativeBusinessCard);
    }

    public void setMissedCallCard(int callLogCard) {
        this.missedCallCard[1] = callLogCard;
    }

    public int getMissedCallCard() {
        return resolveIcon(missedCallCard);
    }

    public void setEmailCard(int emailCard) {
        this.emailCard[1] = emailCard;
    }

    public int getEmailCard() {
        return resolveIcon(emailCard);
    }

    public void setHistoryCard(int historyCard) {
        this.historyCard[1] = historyCard;
    }

    public int getHistoryCard() {
        return resolveIcon(historyCard);
    }

    public void setRateBusinessCard(int rateBusinessCard) {
        this.rateBusinessCard[1] = rateBusinessCard;
    }

    public int getRateBusinessCard() {
        return resolveIcon(rateBusinessCard);
    }

    public void setHelpUsIdentifyCard(int helpUsIdentifyCard) {
        this.helpUsIdentifyCard[1] = helpUsIdentifyCard;
    }

    public int getHelpUsIdentifyCard() {
        return resolveIcon(helpUsIdentifyCard);
    }

    public void setSearchOnGoogleCard(int searchOnGoogleCard) {
        this.searchOnGoogleCard[1] = searchOnGoogleCard;
    }

    public int getSearchOnGoogleCard() {
        return resolveIcon(searchOnGoogleCard);
    }

    public void setWarnYourFriendsCard(int warnYourFriendsCard) {
        this.warnYourFriendsCard[1] = warnYourFriendsCard;
    }

    public int getWarnYourFriendsCard() {
        return resolveIcon(warnYourFriendsCard);
    }

    /**
     * This card can be overridden only through the JSON key, because this class has no setter for
     * it.
     */
    public int getFavouriteCard() {
        return resolveIcon(favouriteCard);
    }

    public void setCallAction(int callAction) {
        this.callAction[1] = callAction;
    }

    /**
     * Returns 0 when no override is set, because this action's default slot holds 0. Callers
     * receive 0 rather than a drawable id in that case.
     */
    public int getCallAction() {
        return resolveIcon(callAction);
    }

    public void setSaveContactAction(int saveContactAction) {
        this.saveContactAction[1] = saveContactAction;
    }

    public int getSaveContactAction() {
        return resolveIcon(saveContactAction);
    }

    public void setEditContactAction(int editContactAction) {
        this.editContactAction[1] = editContactAction;
    }

    public int getEditContactAction() {
        return resolveIcon(editContactAction);
    }

    public void setMessageAction(int messageAction) {
        this.messageAction[1] = messageAction;
    }

    public int getMessageAction() {
        return resolveIcon(messageAction);
    }

    public void setQuickMessageAction(int quickMessageAction) {
        this.quickMessageAction[1] = quickMessageAction;
    }

    public int getQuickMessageAction() {
        return resolveIcon(quickMessageAction);
    }

    public void setSettingsAction(int settingsAction) {
        this.settingsAction[1] = settingsAction;
    }

    public int getSettingsAction() {
        return resolveIcon(settingsAction);
    }

    /**
     * Writes only the override slot. Setting 0 brings back the badge drawable held at index 0.
     */
    public void setBackToAftercallAction(int backToAftercallAction) {
        this.backToAftercallAction[1] = backToAftercallAction;
    }

    /**
     * With no override, or with default UI forced, this returns the badge drawable from the
     * default slot.
     */
    public int getBackToAftercallAction() {
        return resolveIcon(backToAftercallAction);
    }

    public void setWeatherCard(int weatherCard) {
        this.weatherCard[1] = weatherCard;
    }

    /**
     * Resolves to the weather default unless a nonzero override exists and the server is not
     * forcing default UI.
     */
    public int getWeatherCard() {
        return resolveIcon(weatherCard);
    }

    public void setNewsCard(int newsCard) {
        this.newsCard[1] = newsCard;
    }

    public int getNewsCard() {
        // Follows the same rule as the other cards. After setNewsCard(0), this returns the news
        // default again.
        return resolveIcon(newsCard);
    }
}
