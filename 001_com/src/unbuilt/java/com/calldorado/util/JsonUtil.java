/*
 * Builds the JSON request bodies sent to the server and turns the server's reply back into
 * objects. The request builders read device, locale and news settings from the application
 * singleton's configs. parseJsonReply walks the reply's "command" object key by key. For most keys
 * it returns parsed models in a list, but for some it writes straight into the ad container or the
 * news stores instead. createFullJsonRequest rebuilds a reply-shaped "command" object from the
 * stored configs, using the section keys that parseJsonReply reads.
 */
package com.calldorado.util;

import android.content.Context;

import com.calldorado.CalldoradoApplication;
import com.calldorado.ad.AdContainer;
import com.calldorado.ad.data_models.AdZoneList;
import com.calldorado.configs.Configs;
import com.calldorado.configs.ServerConfig;
import com.calldorado.configs.in_app.HostAppDataConfig;
import com.calldorado.search.Search;
import com.calldorado.search.contact.data_models.ContactManual;
import com.calldorado.stats.StatsManager;
import com.calldorado.ui.news.db.NewsRepositoryKotlin;
import com.calldorado.util.xml.CalldoradoXML;
import com.calldorado.util.xml.XMLAttributes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AhiReply;
import unnamed.ClogBuilder;
import unnamed.ContentUtil;
import unnamed.FollowUpList;
import unnamed.HeadlineUtilKotlin;
import unnamed.InstalledPackageList;
import unnamed.InitStatus;
import unnamed.KeyValueResponse;
import unnamed.LookupResponse;
import unnamed.CardList;
import unnamed.NewsImageLoader;
import unnamed.NewsRemovalPrefs;
import unnamed.PackageSnapshot;
import unnamed.SkuList;
import unnamed.TopicUtil;

/**
 * This class is all about data serializing and deserializing to be used in object creation and
 * calls to the server.
 */
public class JsonUtil
{
	private static final String TAG = "JsonUtil";

	/**
	 * Builds the config command that is sent to the server.
	 */
	public static JSONObject createConfigCommand(String name, String pkid, String fuid,
                                                 String diid, String acid, String bnid, String apid,
                                                 String suid, String guid, String mcc, String mnc,
                                                 String adid, String advid, String bpid, String spid, String said,
                                                 String taid, String package_name, Boolean testmode, int flag, boolean premium,
                                                 String androidModel, String androidVersion,
                                                 String xlid, String sdks, String googleReferral, String storeId,
                                                 String externalAdUnitId, String distributionPartnerId, String tenjinCampaignId,
                                                 String appVersionName, int appVersionCode, int androidApiLevel,
                                                 Context context) throws JSONException {
		// Copies each argument under its wire key; note that guid is sent as "clid". With
		// Android's org.json, putting a null value removes the key, so null strings passed here
		// are left out of the request rather than sent as JSON null.
		JSONObject jsonRequest = new JSONObject();

        ClogBuilder.debug("suid", "suid = " + suid);

		jsonRequest.put("name", name);
		jsonRequest.put("pkid", pkid);
		jsonRequest.put("diid", diid);
		jsonRequest.put("acid", acid);
		jsonRequest.put("suid", suid);
		jsonRequest.put("said", said);
		jsonRequest.put("bnid", bnid);
		jsonRequest.put("apid", apid);
		jsonRequest.put("fuid", fuid);
		jsonRequest.put("clid", guid);
		jsonRequest.put("mcc", mcc);
		jsonRequest.put("mnc", mnc);
		jsonRequest.put("taid", taid);

		jsonRequest.put("adid", adid);
		jsonRequest.put("advid", advid);
		jsonRequest.put("package", package_name);
		jsonRequest.put("am", androidModel);
		jsonRequest.put("av", androidVersion);
		jsonRequest.put("bpid", bpid);
		jsonRequest.put("spid", spid);
		jsonRequest.put("addt", testmode);
		jsonRequest.put("xlid", xlid);

		jsonRequest.put("flag", flag);
		jsonRequest.put("premium", premium);
		jsonRequest.put("sdks", sdks);
		// "tunnel" is always sent as false, whatever the arguments are.
		jsonRequest.put("tunnel", false);
		jsonRequest.put("store_id", storeId);
		// The referral is sent only when it is non-null and non-empty, and sending it is logged.
		if (googleReferral != null && !googleReferral.isEmpty())
		{
			jsonRequest.put("referral", googleReferral);
			ClogBuilder.debug(TAG, "ReferrerTrack = sent to server");
		}
		// When a news refresh is due, the current time is written into the communication config as
		// the last update before the news fields are added, so the timestamp changes as a side
		// effect of building the request, not of sending it.
		if (NewsImageLoader.isRefreshDue(context)) {
			Configs configs = CalldoradoApplication.getInstance(context).getConfigs();
			configs.getCommunicationConfig().setLastUpdate(System.currentTimeMillis());

			jsonRequest.put("ln-topic-list-id", "");
			jsonRequest.put("ln-country-id", StatsManager.getCountryId(context));

			// The locale defaults to the device language code (for example "en"). When the debug
			// config's ads-reload flag is on and its carousel string is non-empty, that string
			// replaces it; createArticlesCommand applies the same override.
			String currentLocale = Locale.getDefault().getLanguage();

			if (configs.getDebugConfig().getAdsSdkReload()
					&& !configs.getDebugConfig().getCarouselItens().isEmpty()) {
				currentLocale = configs.getDebugConfig().getCarouselItens();
			}

			jsonRequest.put("ln-locale-id", currentLocale);
		}

		// These optional identifiers are added only when they are non-null.
		if (externalAdUnitId != null) jsonRequest.put("auid", externalAdUnitId);
		if (distributionPartnerId != null) jsonRequest.put("dpid", distributionPartnerId);
		if (tenjinCampaignId != null) jsonRequest.put("tenjin-campaign-id", tenjinCampaignId);
		if (appVersionName != null) jsonRequest.put("app-version-name", appVersionName);
		if (appVersionName != null) jsonRequest.put("app-version-code", appVersionCode);

		jsonRequest.put("api-level", androidApiLevel);

		return jsonRequest;
	}


	/**
	 * Builds the live-news articles request: one {"topic-id", "count"} element per stored topic
	 * id, plus the country id and the locale. Every element takes the same count from the
	 * aftercall config. JSONExceptions are printed and swallowed, so the caller always gets an
	 * object, possibly with a partial topic array or missing fields. With no stored topics,
	 * "topic" is an empty array.
	 */
	public static JSONObject createArticlesCommand(Context context)
	{
		NewsRepositoryKotlin newsRepository = new NewsRepositoryKotlin(context);
		List<String> topics = newsRepository.getAllTopicIds();

		JSONArray topicsArray = new JSONArray();
		JSONObject topicElement;
		try {
		for (int i = 0; i < topics.size(); i++)
		{
			topicElement = new JSONObject();
			topicElement.put("topic-id", topics.get(i));
			topicElement.put("count", CalldoradoApplication.getInstance(context).getConfigs().getAftercallConfig().getWicConfig());
			topicsArray.put(topicElement);
		}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		JSONObject articles = new JSONObject();

		// Same locale rule as createConfigCommand: the device language, unless the debug
		// ads-reload flag is on and the carousel string is non-empty.
		String currentLocale = Locale.getDefault().getLanguage();
		if (CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getAdsSdkReload()
				&& !CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCarouselItens().isEmpty()) {
			currentLocale = CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().getCarouselItens();
		}
		try
		{
			articles.put("country-id", StatsManager.getCountryId(context));
			articles.put("locale", currentLocale);
			articles.put("topic", topicsArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return articles;
	}


	/**
	 * The alternative and manual flags are sent as the string "true" and omitted entirely when
	 * false, so the server sees either "true" or no key at all.
	 */
	public static JSONObject createSearchCommand(String phoneNumber, boolean isAlternative,
			boolean isManual) throws JSONException {
		JSONObject searchCommand = new JSONObject();
		searchCommand.put("phone", phoneNumber);
		if (isAlternative)
		{
			searchCommand.put("alternative", "true");
		}
		if (isManual)
		{
			searchCommand.put("manual", "true");
		}
		return searchCommand;
	}

	/**
	 * Wraps one headline id in a one-element JSON array under "headline-id".
	 */
	public static JSONObject createContentCommand(final String headline) {
		final String[] singleHeadlineInList = {headline};
		List<String> ss = new ArrayList<>();
		// The list's toString yields bracketed text, and quoting the headline makes it a JSON
		// string literal. For headline abc the text is ["abc"], which parses into a one-string
		// array. If parsing fails the method returns null, so callers must handle a null command.
		ss.add("\"" + singleHeadlineInList[0] + "\"");

		JSONArray contentArray;
		try {
			contentArray = new JSONArray(ss.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}


		JSONObject contents = new JSONObject();
		try {
			contents.put("headline-id", contentArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return contents;
	}

	public static JSONObject createSpamCommand(String spamNumber, String spamState)
			throws JSONException {

		JSONObject spamCommand = new JSONObject();
		spamCommand.put("spam-number", spamNumber);
		spamCommand.put("spam-status", spamState);

		return spamCommand;
	}

	/**
	 * Parses a server reply into a list of model objects; it returns null only when the reply
	 * itself is null.
	 */
	public static ArrayList<Object> parseJsonReply(Context context,
                                                   JSONObject jsonReply, String cmd)

	{
		if (jsonReply == null)
		{
			ClogBuilder.error(TAG, "JSON to parse is null");
			return null;
		}
		ArrayList<Object> objectList = new ArrayList<Object>();

		// A reply without "command" is treated as an empty command object, so the result then
		// holds just the server config.
		JSONObject command = null;
		try
		{
			command = jsonReply.getJSONObject("command");
		} catch (JSONException e)
		{
			e.printStackTrace();
			command = new JSONObject();
		}
		JSONObject configCommand = null;
		try
		{
			// If "config" is missing, configCommand stays null and ServerConfig.fromJson is called
			// with null. Its result is always the list's first element.
			configCommand = command.getJSONObject("config");
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		objectList.add(ServerConfig.fromJson(configCommand));
		// The remaining elements follow the iteration order of the command's keys. "config" and
		// unknown keys fall to default and add nothing.
		Iterator<String> keys = command.keys();
		while (keys.hasNext())
		{
			String key = keys.next();

			try
			{
				// A value that is not a JSON object throws here, is printed and skipped, and the
				// loop carries on with the next key. The same happens below when a "ret" field is
				// missing.
				JSONObject jsonObject = command.getJSONObject(key);

				switch (key)
				{
					case "search":
						objectList.add(Search.fromJson(jsonObject));
						break;
					case "sku":
						objectList.add(SkuList.fromJson(jsonObject));
						break;
					case "server-address":
						objectList.add(LookupResponse.fromJson(jsonObject));
						break;
					case "targeting-namelist":
						objectList.add(InstalledPackageList.fromJson(jsonObject));
						break;
					case "targeting-current":
						objectList.add(KeyValueResponse.fromJson(jsonObject));
						break;
					// banner-priority adds nothing to the list; instead it updates the ad
					// container's bpid and replaces its ad zone list in place.
					case "banner-priority": {
						AdContainer adContainer = CalldoradoApplication.getInstance(context).getAdContainer();

						adContainer.setBpidFromJson(jsonObject);

						AdZoneList newAdZoneList = AdZoneList.parseZonesWithProfiles(jsonObject);
						adContainer.setAdZoneList(newAdZoneList);
						break;
					}
					case "targeting-historic":
						objectList.add(AhiReply.fromJson(jsonObject));
						break;
					case "xml":
						objectList.add(CalldoradoXML.processCalldoradoXML(jsonObject));
						break;
					case "package-info":
						objectList.add(PackageSnapshot.fromJson(jsonObject));
						break;
					case "screen-priority":
						objectList.add(InitStatus.fromJson(jsonObject));
						break;
					case "contact-manual":
						objectList.add(ContactManual.createContactManual(jsonObject));
						break;
					// The raw follow-up JSON is also stored in the debug config, in addition to
					// being parsed into the list.
					case "follow-up":
						objectList.add(FollowUpList.fromJson(jsonObject));
						CalldoradoApplication.getInstance(context).getConfigs().getDebugConfig().setFollowUpJson(jsonObject.toString());
						break;
					// referral and dynamic-config-put contribute only marker strings equal to
					// their keys, so their presence shows up as that string in the returned list.
					case "referral":
						objectList.add(new String("referral"));
						break;
					// For the ret-checked sections, only ret == 0 counts as success; any other
					// value is logged and the section is skipped.
					case "dynamic-config-get":
						if (jsonObject.getInt("ret") == 0) {
							objectList.add(HostAppDataConfig.create(jsonObject));
						} else {
							ClogBuilder.error(TAG, "ret = " + jsonObject.getInt("ret"));
						}
						break;
					case "dynamic-config-put":
						if (jsonObject.getInt("ret") == 0) {
							objectList.add(new String("dynamic-config-put"));
						} else {
							ClogBuilder.error(TAG, "ret = " + jsonObject.getInt("ret"));
						}
						break;
					// The live-news sections are handed to their handlers together with the
					// context and add nothing to the returned list.
					case "livenews-topic-list":
						if (jsonObject.getInt("ret") == 0) {
							TopicUtil.Companion.handleTopicList(jsonObject, context);
						} else {
							ClogBuilder.error(TAG, "ret = " + jsonObject.getInt("ret"));
						}
						break;
					case "livenews-headline-list":
						if (jsonObject.getInt("ret") == 0) {
							HeadlineUtilKotlin.Companion.handleHeadlineList(jsonObject, context);
						} else {
							ClogBuilder.error(TAG, "ret = " + jsonObject.getInt("ret"));
						}
						break;
					case "livenews-article-list":
						if (jsonObject.getInt("ret") == 0) {
							ContentUtil.Companion.handleArticleList(jsonObject, context);
						} else {
							ClogBuilder.error(TAG, "ret = " + jsonObject.getInt("ret"));
						}
						break;
					case "livenews-article-removal":
						if (jsonObject.getInt("ret") == 0) {
							NewsRemovalPrefs.Companion.handleArticleRemoval(jsonObject, context);
						} else {
							ClogBuilder.error(TAG, "ret = " + jsonObject.getInt("ret"));
						}
						break;
					default:
						break;

				}
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return objectList;
	}

	/**
	 * Builds {"debug_config": {"command": {...}}} from locally stored configs, using the section
	 * keys parseJsonReply reads. The xml, follow-up, cardlist and package-info sections are added
	 * only when their serializer returns non-null, and each gets "ret": 0 so it matches the
	 * success form of a server reply. banner-priority is skipped when there is no ad container.
	 */
	public static JSONObject createFullJsonRequest(Context context) throws JSONException
	{
		CalldoradoApplication app = CalldoradoApplication.getInstance(context);
		Configs cdoConfig = app.getConfigs();
		AdContainer adContainer = app.getAdContainer();

		JSONObject result = new JSONObject();

		JSONObject debugConfig = new JSONObject();
		JSONObject command = new JSONObject();
		command.put("config", ServerConfig.toJson(context));
		if (adContainer != null)
		{
			command.put("banner-priority", adContainer.toJson());
		}

		JSONObject xml = CalldoradoXML.toJson(XMLAttributes.getInstance(context).getXml(context));

		if (xml != null)
		{
			xml.put("ret", 0);
			command.put("xml", xml);
		}

		JSONObject followup = FollowUpList.toJson(cdoConfig.getAftercallConfig().getCarouselItens());
		if (followup != null) {
			followup.put("ret", 0);
			command.put("follow-up", followup);
		}

		JSONObject pageList = CardList.toJson(cdoConfig.getAftercallConfig().getPagerItems());
		if (pageList != null) {
			pageList.put("ret", 0);
			command.put("cardlist", pageList);
		}

		// dynamic-config-get is added unconditionally, and no "ret" field is added to it here.
		command.put("dynamic-config-get", HostAppDataConfig.toJson(cdoConfig.getHostAppConfig().getPermissionsConfig()));

		JSONObject packageInfo = PackageSnapshot.toJson(cdoConfig.getHostAppConfig().getDebugConfig());
		if (packageInfo != null) {
			packageInfo.put("ret", 0);
			command.put("package-info", packageInfo);
		}

		debugConfig.put("command", command);

		result.put("debug_config", debugConfig);


		return result;
	}

	/**
	 * Callback that receives a finished articles command object.
	 */
	public interface OnCreateArticlesCommandComplete {
		void onComplete(JSONObject articlesCommand);
	}

}
