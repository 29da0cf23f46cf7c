/*
 * Builds a card list, an id plus a list of CardScreen entries, from a JSON object and writes it
 * back under the same keys. fromJson reads "caid" and the "screens" array separately and swallows
 * parse errors, so a partly broken object still yields a usable list.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CardList implements Serializable
{
    private String cardId;
    /**
     * Raw list; every element added here is a CardScreen, which toJson relies on when it casts.
     */
    private ArrayList screens;


    public CardList()
    {
        this.cardId = "";
        this.screens = new ArrayList<>();
    }


    public static CardList fromJson(JSONObject json)
    {
        CardList cardList = new CardList();

        // A missing "caid" leaves the id as the empty string set in the constructor.
        try {
            cardList.cardId = json.getString("caid");
        } catch (JSONException e) {
        }

        // A failure on element n ends the loop but keeps screens 0 to n-1 already added.
        try {
            JSONArray screens = json.getJSONArray("screens");
            for(int i=0; i< screens.length(); i++){
                ClogLogger.debug("CardList", screens.getJSONObject(i).toString());
                cardList.getScreens().add(CardScreen.fromJson(screens.getJSONObject(i)));
            }
        } catch (JSONException e) {
        }

        return cardList;
    }

    public static JSONObject toJson(CardList cardList)
    {
        if(cardList == null)
        {
            return null;
        }

        JSONObject json = new JSONObject();

        try {
            json.put("caid", cardList.getCardId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONArray screens = new JSONArray();
        for(CardScreen screen:(ArrayList<CardScreen>) cardList.getScreens()){
            screens.put(CardScreen.toJson(screen));
        }

        try {
            json.put("screens",screens);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;

    }




    public String getCardId() {
        return cardId;
    }

    public ArrayList getScreens() {
        return screens;
    }
}
