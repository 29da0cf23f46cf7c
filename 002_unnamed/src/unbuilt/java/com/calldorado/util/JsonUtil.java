/*
 * Builds the JSON request bodies sent to the server (config, news articles, search, news content,
 * spam) and turns the server's reply back into objects. parseJsonReply reads the reply's "command"
 * object and puts the settingsStore result from its "config" section first in the returned list.
 * It then walks every other key of that object. Some sections add an object to the list. Others
 * only change shared state held by the CalldoradoApplication instance or hand their JSON to the
 * live news importers. The request builders share no state; createArticlesCommand and
 * parseJsonReply read and write the application's configs through the given Context.
 */
package com.calldorado.util;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.configs.settingsStore;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.search.Search;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.stats.StatsManager;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.xml.CalldoradoXML;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiResponse;
import unnamed.DebugLog;
import unnamed.LiveNewsUtil;
import unnamed.NewsJsonImporter;
import unnamed.AdIdProvider;
import unnamed.ccpaText;
import unnamed.SuidSkuList;
import unnamed.WicFlingGestureListener;
import unnamed.TopicListImporter;
import unnamed.unknownCallerPermission;
import unnamed.isInForeground;

public class JsonUtil {
    private static final String TAG = "JsonUtil";

    /**
     * Copies each argument into the command under the key the server expects. Several keys differ
     * from the parameter names: guid goes to "clid", packag to "package", androidModel to "am" and
     * androidVersion to "av". "tunnel" is always sent as false. Android's JSONObject.put drops the
     * key when the value is null, so a null String or addt simply leaves that key out of the
     * command.
     */
    public static JSONObject createConfigCommand(String name, String fuid, String diid, String acid, String bnid, String apid, String suid, String guid, String mcc, String mnc, String adid, String advid, String bpid, String said, String taid, String packag, Boolean addt, int flag, boolean isPremium, String androidModel, String androidVersion, String xlid, String sdks, String referral, String storeId, String auid, String dpid, String appVersionName, long firstInstallTime, long lastUpdateTime, int appVersionCode, int apiLevel, Context ctx) throws JSONException {
        JSONObject command = new JSONObject();

        DebugLog.d("suid", "suid = " + suid);

        command.put("name", name);
        command.put("diid", diid);
        command.put("acid", acid);
        command.put("suid", suid);
        command.put("said", said);
        command.put("bnid", bnid);
        command.put("apid", apid);
        command.put("fuid", fuid);
        command.put("clid", guid);
        command.put("mcc", mcc);
        command.put("mnc", mnc);
        command.put("taid", taid);
        command.put("adid", adid);
        command.put("advid", advid);
        command.put("package", packag);
        command.put("am", androidModel);
        command.put("av", androidVersion);
        command.put("bpid", bpid);
        command.put("addt", addt);
        command.put("xlid", xlid);
        command.put("flag", flag);
        command.put("premium", isPremium);
        command.put("sdks", sdks);
        command.put("tunnel", false);
        command.put("store_id", storeId);
        // An empty referral counts the same as null, so the key is sent only when there is real
        // text to report.
        if (referral != null && !referral.isEmpty()) {
            command.put("referral", referral);
            DebugLog.d(TAG, "ReferrerTrack = sent to server");
        }
        // The topic list id is sent as an empty string, next to the stored country id and the
        // device's default language code (for example "en").
        if(LiveNewsUtil.isLiveNewsEnabled(ctx))
        {
            command.put("ln-topic-list-id", "");
            command.put("ln-country-id", StatsManager.getCountryId((ctx)));
            command.put("ln-locale-id", Locale.getDefault().getLanguage());
        }
        if (auid != null) {
            command.put("auid", auid);
        }
        if (dpid != null) {
            command.put("dpid", dpid);
        }
        // The version code is sent only together with the name, so a null appVersionName drops
        // both keys even when appVersionCode is set.
        if(appVersionName != null)
        {
            command.put("app-version-name", appVersionName);
            command.put("app-version-code", appVersionCode);
        }

        // Install time, update time and API level are sent on every call, including when they are
        // zero.
        command.put("first-install-time", firstInstallTime);
        command.put("last-update-time", lastUpdateTime);
        command.put("api-level", apiLevel);


        return command;
    }

    /**
     * Builds one topic entry per stored topic id, each with the configured article count. For ids
     * [3, 7] and a count of 5, "topic" becomes
     * [{"topic-id":3,"count":5},{"topic-id":7,"count":5}]. JSON errors are only printed, so a
     * partly filled object can still be returned.
     */
    public static JSONObject createArticlesCommand(Context ctx) {
        List<Integer> topicIDArray = new NewsRepositoryKotlin(ctx).getTopicIds();
        JSONArray al = new JSONArray();
        try {
            for (int i = 0; i < topicIDArray.size(); i++) {
                JSONObject errorCorrection = new JSONObject();

                errorCorrection.put("topic-id", topicIDArray.get(i));
                errorCorrection.put("count", CalldoradoApplication.getInstance(ctx).getConfigs().getNewsConfig().getArticleCount());
                al.put(errorCorrection);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject news = new JSONObject();
        try {
            // The locale override wins only when it is enabled and non-empty; otherwise the
            // device's default language is sent.
            String language = Locale.getDefault().getLanguage();
            if(CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().isLocaleOverrideEnabled() &&
                    !CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().getLocaleOverride().isEmpty()) {
                language = CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().getLocaleOverride();
            }
            news.put("country-id", StatsManager.getCountryId(ctx));
            news.put("locale", language);
            news.put("topic", al);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return news;
    }

    /**
     * Search command
     */
    public static JSONObject createSearchCommand(String phoneNum, boolean isAlternative,
                                                 boolean isUserInitiated) throws JSONException {

        // The flags go out as the string "true", and when a flag is false its key is left out
        // rather than sent as false.
        JSONObject search = new JSONObject();
        search.put("phone", phoneNum);
        if (isAlternative) {
            search.put("alternative", "true");
        }
        if (isUserInitiated) {
            search.put("manual", "true");
        }

        return search;
    }

    /**
     * News content command
     */
    public static JSONObject createContentCommand(String contentId) {
        // Quotes the id and reparses the list's toString as a JSON array. For "abc" the text is
        // ["abc"], which gives a one-element array of strings. When that parse fails, the method
        // returns null instead of an object.
        String[] ids = new String[1];
        ids[0] = contentId;
        List<String> idsList = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            idsList.add("\"" + ids[i] + "\"");
        }
        JSONArray id;
        JSONObject objToPost = new JSONObject();
        try {
            id = new JSONArray(idsList.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            objToPost.put("headline-id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objToPost;
    }

    public static JSONObject createSpamCommand(String spamNumber, String spamStatus) throws JSONException {
        JSONObject spam = new JSONObject();
        spam.put("spam-number", spamNumber);
        spam.put("spam-status", spamStatus);

        return spam;
    }

    public static ArrayList<Object> parseJsonReply(Context ctx, JSONObject jsonTextReply, String path) {


        // A null reply is the only case that returns null; every other input yields a list.
        if (jsonTextReply == null) {
            DebugLog.e(TAG, "JSON to parse is null");
            return null;
        }

        ArrayList<Object> subClasses = new ArrayList<>();

        JSONObject command = null;
        // A reply without a "command" object is treated as an empty command. The list then holds
        // only the settings entry.
        try {
            command = jsonTextReply.getJSONObject("command");

        } catch (JSONException e) {
            e.printStackTrace();
            command = new JSONObject();
        }
        JSONObject config = null;
        try {
            // config stays null when the section is missing, and it is still passed to
            // settingsStore.fromJson. The settings result is therefore always at index 0.
            config = command.getJSONObject("config");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        subClasses.add(settingsStore.fromJson(config));

        Iterator keys = command.keys();

        // Each key of the command object holds one section of the reply


        while (keys.hasNext()) {

            // getJSONObject throws for a key whose value is not an object. The catch below skips
            // just that key, and the loop goes on. Keys not named in the switch are ignored.
            String key = null;
            JSONObject subClassObj = null;
            key = (String) keys.next();
            try {
                subClassObj = command.getJSONObject(key);
                switch (key) {
                    case "search":
                        subClasses.add(Search.fromJson(subClassObj));
                        break;
                    case "server-address":
                        subClasses.add(ApiResponse.fromJson(subClassObj));
                        break;
                    case "sku":
                        subClasses.add(SuidSkuList.fromJson(subClassObj));
                        break;

                    // Updates the application's shared banner priority list in place and adds
                    // nothing to the result list.
                    case "banner-priority":

                        WicFlingGestureListener bannerPriorityList = CalldoradoApplication.getInstance(ctx).getBannerPriorityList();
                        bannerPriorityList.setBpid(subClassObj.optString("bpid"));
                        bannerPriorityList.setPriorities(AdIdProvider.parsePriorities(subClassObj));
                        break;
                    case "xml":
                        subClasses.add(CalldoradoXML.processCalldoradoXML(subClassObj));
                        break;
                    case "contact-manual":
                        subClasses.add(ContactManual.createContactManual(subClassObj));
                        break;
                    case "follow-up":


                        // The follow-up section is both added to the result and stored as raw JSON
                        // text on the client config.
                        subClasses.add(unknownCallerPermission.fromJson(subClassObj));

                        CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().setFollowUpJson(subClassObj.toString());

                        break;
                    case "referral":
                        // Referral and a successful dynamic-config-put add only a marker string.
                        // Callers can detect them by comparing strings.
                        subClasses.add(new String("referral"));
                        break;
                    case "dynamic-config-get":
                        // A "ret" of 0 means success, and any other value is only logged. A
                        // missing "ret" makes getInt throw, so the catch skips the section.
                        if (subClassObj.getInt("ret") == 0) {
                            subClasses.add(HostAppDataConfig.create(subClassObj));
                        } else {
                            DebugLog.e(TAG, "ret = " + subClassObj.getInt("ret"));
                        }
                        break;
                    case "dynamic-config-put":
                        if (subClassObj.getInt("ret") == 0) {
                            subClasses.add(new String("dynamic-config-put"));
                        } else {
                            DebugLog.e(TAG, "ret = " + subClassObj.getInt("ret"));
                        }
                        break;
                    // The live news sections are handed to their importers together with the
                    // Context. Nothing from them is added to the result list.
                    case "livenews-topic-list":
                        if (subClassObj.getInt("ret") == 0) {
                            DebugLog.d("NewsDebug", "parseJsonReply: response containing livenews-topic-list");
                            TopicListImporter.INSTANCE.importJson(subClassObj, ctx);
                        } else {
                            DebugLog.e(TAG, "ret = " + subClassObj.getInt("ret"));
                        }
                        break;
                    case "livenews-headline-list":
                        if (subClassObj.getInt("ret") == 0) {
                            DebugLog.d("NewsDebug", "parseJsonReply: response contains livenews-headline-list");
                            NewsJsonImporter.INSTANCE.importJson(subClassObj, ctx);
                        } else {
                            DebugLog.e(TAG, "ret = " + subClassObj.getInt("ret"));
                        }
                        break;
                    case "livenews-article-list":
                        if (subClassObj.getInt("ret") == 0) {
                            ccpaText.INSTANCE.importJson(subClassObj, ctx);
                        } else {
                            DebugLog.e(TAG, "ret = " + subClassObj.getInt("ret"));
                        }
                        break;
                    case "livenews-article-removal":
                        if (subClassObj.getInt("ret") == 0) {
                            isInForeground.INSTANCE.importJson(subClassObj, ctx);
                        } else {
                            DebugLog.e(TAG, "ret = " + subClassObj.getInt("ret"));
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return subClasses;
    }

    /**
     * Callback that hands over one finished JSONObject.
     */
    public interface OnCreateArticlesCommandComplete {
        void onComplete(JSONObject jsonObject);
    }
}
