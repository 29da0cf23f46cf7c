/*
 * Holds an identified list of FollowUpList screens and converts it to and from a JSONObject with
 * the keys "caid" and "screens", so a list written by toJson can be read back by fromJson.
 */
package com.calldorado.ui.aftercall.card_list;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.calldorado.log.ClogLogger;

public class CardList implements Serializable{
    private ArrayList<FollowUpList> cards = new ArrayList<>();
    private String cardListId = "";

    public CardList(){
        this.cards = new ArrayList();
    }

    /**
     * Never throws on bad input. A missing "caid" leaves the id empty. A missing or malformed
     * "screens" stops parsing at that point but keeps any screens already added: if reading the
     * third of five entries throws a JSONException, the result holds two cards.
     */
    public static CardList fromJson(JSONObject json){
        CardList cardLists = new CardList();
        try {
            cardLists.cardListId = json.getString("caid");
        } catch (JSONException e) { }
        try {
            JSONArray screens = json.getJSONArray("screens");
            for(int i=0; i<screens.length(); i++){
                ClogLogger.logDebug("CardList", screens.getJSONObject(i).toString());
                cardLists.getCards().add(FollowUpList.fromJson(screens.getJSONObject(i)));
            }
        } catch (JSONException e) { }
        return cardLists;
    }

    /**
     * Returns null for null input. A key whose put fails is printed and left out instead of
     * aborting the whole object.
     */
    public static JSONObject toJson(CardList cardLists){
        if(cardLists == null){
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("caid", cardLists.getCardListId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray jArray = new JSONArray();
        ArrayList<FollowUpList> lists = cardLists.getCards();
        for(FollowUpList list : lists){
            jArray.put(FollowUpList.toJson(list));
        }
        try {
            json.put("screens", jArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    public String getCardListId(){return cardListId;}
    public ArrayList<FollowUpList> getCards(){return cards;}

}
