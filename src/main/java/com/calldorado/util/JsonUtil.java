/*
 * Builds JSON request bodies for three commands: fetching articles for the stored news topics,
 * searching by phone number, and fetching content by headline id. The builders are independent
 * static methods. Only createArticlesCommand reads app state: stored topic ids, the country and a
 * debug language override. JSON errors are printed and a partly built object is still returned,
 * except in the search builder, which passes them to its caller.
 */
package com.calldorado.util;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.DebugConfig;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    private static final String TAG = "JsonUtil";


    public static JSONObject createArticlesCommand(Context context) {
        //topic array: one {topic-id, count} entry per stored topic
        JSONArray selectTopicDataArray = new JSONArray();
        // An empty list gives an empty topic array, which is still sent under "topic".
        List<String> topicList = new NewsRepositoryKotlin(context).getAllTopicIds();

        //add all topics to the selectTopicDataArray; stops at the first JSON error
        try {
            // For example, ids "a" and "b" give
            // [{"topic-id":"a","count":2},{"topic-id":"b","count":2}].
            for (int i = 0; i < topicList.size(); i++) {
                JSONObject selectTopicObject = new JSONObject();
                selectTopicObject.put("topic-id", topicList.get(i));
                // Every entry carries the same count value: the number of stored topics.
                selectTopicObject.put("count", topicList.size());
                selectTopicDataArray.put(selectTopicObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //actual command holding country-id, locale and the topic array
        JSONObject selectTopicDataObject = new JSONObject();
        // If any put fails, the remaining keys are skipped, but the object is still returned.
        try {

            // The device language, such as "en", is the default, and a non-empty debug language
            // code replaces it.
            String lang = Locale.getDefault().getLanguage();


            // The news locale set by NewsDebugReceiver.
            DebugConfig debugConfig = CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig();
            if (!debugConfig.getLanguageCode().isEmpty()) {
                lang = debugConfig.getLanguageCode();
            }

            selectTopicDataObject.put("country-id", KUtilsKt.getCountry(context));
            selectTopicDataObject.put("locale", lang);
            selectTopicDataObject.put("topic", selectTopicDataArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return selectTopicDataObject;
    }

    public static JSONObject createSearchCommand(String phoneNumber, boolean alternative, boolean ignoreCache) throws JSONException {
        JSONObject searchObject = new JSONObject();

        //add phone number to json object
        searchObject.put("phone", phoneNumber);

        // Both flags are sent as the string "true", not as a JSON boolean, and are left out
        // entirely when false.
        if (alternative){
            searchObject.put("alternative", "true");
        }
        if (ignoreCache) {
            searchObject.put("manual", "true");
        }
        return searchObject;
    }

    public static JSONObject createContentCommand(String headlineID) {
        final String[] idToGetContentFrom = {headlineID};

        ArrayList<String> idArray = new ArrayList<>();
        // The id is quoted, so the list's toString gives ["abc"], which JSONArray parses into a
        // one-string array. If the id text breaks that syntax, parsing throws and the method
        // returns null.
        idArray.add("\"" + idToGetContentFrom[0] + "\"");

        JSONArray jsonArray = null;
        try {
            jsonArray = new JSONArray(idArray.toString());

            JSONObject contentObject = new JSONObject();

            try {
                // The result looks like {"headline-id":["abc"]}.
                contentObject.put("headline-id", jsonArray);
                return contentObject;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return contentObject;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
