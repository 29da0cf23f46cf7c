/*
 * Builds the ad views and ad configuration that the ad manager works with. Ad zones and their
 * profiles are parsed from server JSON, in which each profile holds a semicolon-separated "config"
 * string, or from a flat stored format. findProfileValue and toAdProvider then turn profiles into
 * ad unit ids and provider types for buildAdManagerConfig. Loaded AppLovin, GAM and AdMob ads
 * become views through createAdManagerAd, which picks a native layout from the media aspect ratio.
 * The resolve* helpers choose between aftercall config values and debug overrides, and the
 * overrides apply only when isDebugOverrideActive is true.
 */
package com.calldorado.ad

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Guideline
import com.applovin.mediation.MaxAd
import com.applovin.mediation.nativeAds.MaxNativeAdView
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder
import com.appvestor.adssdk.ads.manager.AdManager
import com.appvestor.adssdk.ads.model.ads.ADMOB_NATIVE
import com.appvestor.adssdk.ads.model.ads.APPLOVIN_MREC
import com.appvestor.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.appvestor.adssdk.ads.model.ads.AdMobNativeAdModel
import com.appvestor.adssdk.ads.model.ads.AdModel
import com.appvestor.adssdk.ads.model.ads.AdProvider
import com.appvestor.adssdk.ads.model.ads.ApplovinMrecAdModel
import com.appvestor.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.appvestor.adssdk.ads.model.ads.GAM_MREC
import com.appvestor.adssdk.ads.model.ads.GAM_NATIVE
import com.appvestor.adssdk.ads.model.ads.GamMrecAdModel
import com.appvestor.adssdk.ads.model.ads.GamNativeAdModel
import com.appvestor.adssdk.ads.model.ads.Parallel
import com.appvestor.adssdk.ads.model.ads.Sequential
import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.appvestor.adssdk.ads.model.config.BackFillDelayConfig
import com.appvestor.adssdk.ads.model.config.providers.AdMobConfig
import com.appvestor.adssdk.ads.model.config.providers.ApplovinConfig
import com.appvestor.adssdk.ads.model.config.providers.GamConfig
import com.appvestor.adssdk.ads.model.config.providers.interconfigs.InterConfig
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.configs.AftercallConfig
import com.calldorado.configs.DebugConfig
import com.calldorado.log.ClogLogger
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType
import com.calldorado.ui.debug_dialog_items.adsdebug.ToggleState
import com.calldorado.ui.debug_dialog_items.adsdebug.AdProviderType as DebugAdProviderType
import com.calldorado.util.CustomizationUtil
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.ads.nativead.MediaView
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Stateless helper object. No member keeps data between calls, so all functions can be called from
 * Java as statics.
 */
object AdUtils {

    /**
     * Result of createAdManagerAd: the view to show, which may be null for GAM and AdMob natives
     * if inflation got no ad, plus the provider label ("applovin_open_bidding", "dfp" or "admob").
     */
    data class AdManagerAd(
        val adView: View?,
        val providerName: String
    )

    /**
     * Each entry carries the zone name string it stands for in zoneValue.
     */
    enum class PlacementType(val zoneValue: String) {
        WEATHER_PLACEMENT("weather_placement"),
        NEWS_PLACEMENT("live_news_placement"),
        INCOMING("completed_in_phonebook_business_bottom"),
        OTHER("missed_not_in_phonebook_unknown_bottom");
    }

    /**
     * Reads the advertising id info on the IO dispatcher and passes it to the callback on that
     * background thread, not on the main thread. If the context or the callback is null, nothing
     * runs and the callback is never called. The coroutine uses a new scope that is not tied to
     * any lifecycle.
     */
    @JvmStatic
    fun loadAdvertisingId(context: Context?, result: ((info: AdvertisingIdClient.Info?) -> Unit)?) {
        if (context == null || result == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            // Any exception from the Play services call, such as services being unavailable or a
            // call on the wrong thread, turns into a null result, so the callback is always
            // invoked once.
            val adId = try {
                AdvertisingIdClient.getAdvertisingIdInfo(context)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            result(adId)
        }
    }

    /**
     * Keys for findProfileValue. Each entry maps to a provider prefix and, for some, a required ad
     * size.
     */
    enum class AdProviderType {
        APPLOVIN_NATIVE,
        APPLOVIN_BANNER,
        APPLOVIN_MREC,
        APPLOVIN_INTERSTITIAL,
        GAM_NATIVE,
        GAM_MREC,
        GAM_BANNER,
        GAM_INTERSTITIAL,
        ADMOB_NATIVE,
        ADMOB_SPLASH,
        ADMOB_APP_OPEN
    }

    /**
     * Never returns null. A null or empty list, or a null or blank name, gives a fresh empty
     * AdZone.
     */
    @JvmStatic
    fun findAdZone(adZoneList: List<AdZone>?, name: String?): AdZone {
        if (adZoneList == null || adZoneList.isEmpty() || name == null || name.isBlank()) {
            return AdZone()
        }

        // Returns the first zone whose name matches exactly. If none matches, it falls back to an
        // empty AdZone, so callers cannot tell "missing" apart from "empty".
        return adZoneList.find { it.name == name } ?: AdZone()
    }

    /**
     * Writes zones in the flat stored format that adZonesFromJson reads back. Null entries are
     * skipped.
     */
    @JvmStatic
    fun adZonesToJson(adZoneList: List<AdZone>?): JSONArray {
        val jsonArray = JSONArray()
        if (adZoneList == null || adZoneList.isEmpty()) {
            return jsonArray
        }

        adZoneList.filterNotNull().forEach {
            jsonArray.put(adZoneToJson(it))
        }

        return jsonArray
    }

    /**
     * Reads the flat stored format written by adZonesToJson.
     */
    @JvmStatic
    fun adZonesFromJson(jsonArray: JSONArray?): List<AdZone> {
        val adZoneList = mutableListOf<AdZone>()
        if (jsonArray == null) {
            return adZoneList
        }

        // If an element is not an object, getJSONObject throws and parsing stops. The zones read
        // before it are still returned, and the rest are dropped.
        try {
            for (i in 0 until jsonArray.length()) {
                adZoneList.add(adZoneFromJson(jsonArray.getJSONObject(i)))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return adZoneList
    }

    /**
     * Parses the server format, which has a top-level "zones" array whose entries name profile
     * ids, and a "profiles" array of profile definitions. If either array is missing, an empty
     * list comes back.
     */
    @JvmStatic
    fun parseAdZones(json: JSONObject?): List<AdZone> {
        val adZoneList = mutableListOf<AdZone>()
        if (json == null) {
            return adZoneList
        }

        val zones = json.optJSONArray("zones")
        val profiles = json.optJSONArray("profiles")
        if (zones == null || profiles == null) {
            return adZoneList
        }

        // Each zone reparses the whole profiles array, so every profile is stamped with the
        // current zone's name. A non-object entry in zones makes getJSONObject throw to the
        // caller.
        for (i in 0 until zones.length()) {
            adZoneList.add(parseAdZone(zones.getJSONObject(i), profiles))
        }

        return adZoneList
    }

    /**
     * Parses one server-format profile. Its "config" string holds key=value pairs split by ';',
     * for example "adunitid=abc;adsize=NATIVE" gives adUnitId "abc" and adSize "NATIVE". Only the
     * keys adunitid and adsize are used.
     */
    @JvmStatic
    fun parseAdProfile(json: JSONObject?, zoneName: String?): AdProfile {
        if (json == null) {
            return AdProfile()
        }

        val config = json.optString("config") ?: return AdProfile()
        var adSize = ""
        var adUnitId = ""

        config.split(";").forEach {
            it.split("=").let {
                // A piece with no '=' or with more than one '=' is skipped, so a value that itself
                // contains '=' is lost. If a key repeats, the last piece wins.
                if (it.size != 2) {
                    return@forEach
                }

                val key = it[0]
                val config = it[1]

                if (key == "adunitid") {
                    adUnitId = config
                } else if (key == "adsize") {
                    adSize = config
                }
            }
        }

        // A missing name or sdk-provider becomes an empty string. A null zoneName is stored as "".
        val id = json.optString("name", "")
        val provider = json.optString("sdk-provider", "")
        return AdProfile(id, provider, adSize, adUnitId, zoneName ?: "")
    }

    /**
     * Writes the flat stored format, with adsize and adunitid as top-level keys instead of a
     * config string. A null profile gives an empty object.
     */
    @JvmStatic
    fun adProfileToJson(adProfile: AdProfile?): JSONObject {
        val jsonObject = JSONObject()

        adProfile?.let {
            jsonObject.put("name", it.id)
            jsonObject.put("sdk-provider", it.provider)
            jsonObject.put("adsize", it.adSize)
            jsonObject.put("adunitid", it.adUnitId)
            jsonObject.put("zone", it.zone)
        }

        return jsonObject
    }

    /**
     * Reverse of adProfileToJson. A null object or missing keys give empty strings, never null
     * fields.
     */
    @JvmStatic
    fun adProfileFromJson(json: JSONObject?): AdProfile {
        val id = json?.optString("name", "") ?: ""
        val provider = json?.optString("sdk-provider", "") ?: ""
        val adSize = json?.optString("adsize", "") ?: ""
        val adUnitId = json?.optString("adunitid", "") ?: ""
        val zone = json?.optString("zone", "") ?: ""
        return AdProfile(id, provider, adSize, adUnitId, zone)
    }

    /**
     * Same partial-result rule as adZonesFromJson: the first non-object element ends parsing, and
     * the profiles read so far are kept.
     */
    @JvmStatic
    fun adProfilesFromJson(jsonArray: JSONArray?): List<AdProfile> {
        val adProfileList = mutableListOf<AdProfile>()
        if (jsonArray == null) {
            return adProfileList
        }

        try {
            for (i in 0 until jsonArray.length()) {
                adProfileList.add(adProfileFromJson(jsonArray.getJSONObject(i)))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return adProfileList
    }

    @JvmStatic
    fun adProfilesToJson(adProfileList: List<AdProfile>?): JSONArray {
        val jsonArray = JSONArray()
        if (adProfileList == null) {
            return jsonArray
        }

        adProfileList.forEach {
            jsonArray.put(adProfileToJson(it))
        }

        return jsonArray
    }

    /**
     * A zone is written as its name plus its profiles array in the flat format.
     */
    @JvmStatic
    fun adZoneToJson(adZone: AdZone?): JSONObject {
        val jsonObject = JSONObject()
        adZone?.let {
            jsonObject.put("name", it.name)
            jsonObject.put("profiles", adProfilesToJson(it.adProfileList))
        }

        return jsonObject
    }

    /**
     * Reads the flat zone format. A missing "profiles" key gives an empty profile list, because
     * adProfilesFromJson returns empty on null.
     */
    @JvmStatic
    fun adZoneFromJson(json: JSONObject?): AdZone {
        val adZone = AdZone()
        if (json == null) {
            return adZone
        }

        adZone.name = json.optString("name")
        adZone.adProfileList = adProfilesFromJson(json.optJSONArray("profiles"))

        return adZone
    }

    /**
     * Resolves one server-format zone by linking its list of profile ids to the full profile
     * definitions in profilesArray.
     */
    @JvmStatic
    fun parseAdZone(zonesObject: JSONObject?, profilesArray: JSONArray?): AdZone {
        val adZone = AdZone()
        adZone.name = zonesObject?.optString("name") ?: ""
        val profileIdArray = mutableListOf<String>()
        // Blank ids are dropped here, so they can never match a profile whose name defaulted to
        // "".
        val profileIdList = zonesObject?.optJSONArray("profiles")
        profileIdList?.let {
            for (i in 0 until it.length()) {
                val profileId = it.optString(i)
                if (profileId.isNotBlank()) {
                    profileIdArray.add(profileId)
                }
            }
        }

        // If a profile entry is not an object, getJSONObject throws and the exception goes to the
        // caller uncaught.
        val profileList = mutableListOf<AdProfile>()
        if (profilesArray != null) {
            for (i in 0 until profilesArray.length()) {
                profileList.add(parseAdProfile(profilesArray.getJSONObject(i), adZone.name))
            }
        }

        // The order follows the zone's id list, and ids with no matching profile are dropped. A
        // repeated id adds the same first-matching profile twice.
        adZone.adProfileList = profileIdArray
            .mapNotNull { id -> profileList.find { it.id == id } }

        return adZone
    }

    /**
     * Returns a maxNativeAdView based on the ad content from applovin
     */
    @JvmStatic
    fun createApplovinNativeView(context: Context?, maxAd: MaxAd?): MaxNativeAdView? {
        // Without native content there is nothing to bind, so no view is made.
        val maxNativeAd = maxAd?.nativeAd ?: return null

        // Primary source of aspect ratio from applovin SDK
        var ratio = maxNativeAd.mediaContentAspectRatio

        // Fallback to manual calculation if the provided value is invalid (NaN or 0)
        if (ratio.isNaN() || ratio == 0.0f) {
            // The fallback is used only when the SDK value is NaN or zero. It becomes the image's
            // intrinsic height divided by width when both are positive, and otherwise stays at
            // 1.9.
            ratio = 1.9f // Default fallback ratio
            val drawable = maxNativeAd.mainImage?.drawable
            drawable?.let {
                val height = it.intrinsicHeight.toFloat()
                val width = it.intrinsicWidth.toFloat()
                if (height > 0 && width > 0) {
                    ratio = height / width
                }
            }
        }

        // Rounds to three decimals so that the template ranges below have no gaps. For example
        // 1.23456 becomes 1235 / 1000.0 = 1.235.
        val roundedRatio = Math.round(ratio * 1000.0) / 1000.0

        val selectedLayout: NativeTemplate
        // Worked cases: 1.235 falls in 1.001..1.499 and gives TEMPLATE13; 0.563 gives TEMPLATE05;
        // 1.0 gives TEMPLATE1; 1.5 and above, zero or negative all take the default 1.91 layout.
        // selectedLayout is set in every branch because the body-text listener needs it.
        val layoutId = when {
            roundedRatio in 1.001..1.499 -> {
                selectedLayout = NativeTemplate.TEMPLATE13
                ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template 1.3")
                R.layout.cdo_applovin_native_template_1_3
            }

            roundedRatio in 0.7..1.0 -> {
                selectedLayout = NativeTemplate.TEMPLATE1
                ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template 1")
                R.layout.cdo_applovin_native_template_1
            }

            roundedRatio in 0.001..0.699 -> {
                selectedLayout = NativeTemplate.TEMPLATE05
                ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template 0.5")
                R.layout.cdo_applovin_native_template_0_5
            }

            else -> {
                selectedLayout = NativeTemplate.TEMPLATE19
                ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template default, 1.91")
                R.layout.cdo_applovin_native_custom_ad_view_1_91
            }
        }

        // All four layouts must contain every id bound here, because MaxNativeAdView fills these
        // views itself when the ad is rendered.
        val viewBinder = MaxNativeAdViewBinder.Builder(layoutId)
            .setOptionsContentViewGroupId(R.id.ad_options_view)
            .setTitleTextViewId(R.id.title_text_view)
            .setBodyTextViewId(R.id.body_text_view)
            .setAdvertiserTextViewId(R.id.advertiser_textView)
            .setIconImageViewId(R.id.icon_image_view)
            .setMediaContentViewGroupId(R.id.media_view_container)
            .setCallToActionButtonId(R.id.cta_button)
            .setStarRatingContentViewGroupId(R.id.star_rating_view)
            .build()

        val maxNativeAdView = MaxNativeAdView(viewBinder, context)
        val adView = maxNativeAdView

        val bodyText = maxNativeAd.body
        val icon = maxNativeAd.icon

        // findViewById with non-null types: each layout must also contain media_view_container,
        // star_rating_view, guideline and root_layout (the last for template 1), or this throws.
        val mediaViewContainer: LinearLayout = adView.findViewById(R.id.media_view_container)
        val starRatingView: View = adView.findViewById(R.id.star_rating_view)
        val guideline: Guideline = adView.findViewById(R.id.guideline)
        val bodyTextView: TextView = adView.findViewById(R.id.body_text_view)
        val titleTextView: TextView = adView.findViewById(R.id.title_text_view)
        val iconImageView: ImageView = adView.findViewById(R.id.icon_image_view)

        context?.let {
            titleTextView.setTextColor(it.getColor(R.color.black))
            bodyTextView.setTextColor(it.getColor(R.color.black))
        }

        val starRating = maxNativeAd.starRating
        // There are three layouts for the text area. If the body is blank and the rating is at
        // least 3, stars replace the body. If there is any body text, it stays and is adjusted
        // after layout. Otherwise the body is hidden and the text area collapses.
        if (bodyText.isNullOrBlank() && starRating != null && starRating >= 3) {
            // Add rating on that position
            bodyTextView.visibility = View.GONE
            starRatingView.visibility = View.VISIBLE

            // Only template 1 is re-anchored. Removing both top constraints and pinning the icon
            // 10dp above the rating lets the icon sit on the stars instead of on the hidden body.
            if (layoutId == R.layout.cdo_applovin_native_template_1) {

                val createdConstraintLayout: ConstraintLayout =
                    adView.findViewById(R.id.root_layout)

                val set = ConstraintSet().apply {
                    clone(createdConstraintLayout)

                    clear(R.id.star_rating_view, ConstraintSet.TOP)
                    clear(R.id.icon_image_view, ConstraintSet.TOP)
                    connect(
                        R.id.icon_image_view,
                        ConstraintSet.BOTTOM,
                        R.id.star_rating_view,
                        ConstraintSet.TOP,
                        CustomizationUtil.convertDpToPixel(10, context)
                    )
                }

                set.applyTo(createdConstraintLayout)
            }
        } else if (!bodyText.isNullOrBlank()) {
            // The line count is known only after layout, so spacing and truncation are deferred to
            // a one-shot listener.
            applyBodyLayoutListener(bodyTextView, selectedLayout, context)
        } else {
            // No body text and no rating: hide the body and anchor the icon above the CTA button
            bodyTextView.visibility = View.GONE
            // Moving the guideline to 0 lets the space the body would take collapse.
            guideline.setGuidelinePercent(0.0f)

            if (layoutId == R.layout.cdo_applovin_native_template_1) {
                val createdConstraintLayout: ConstraintLayout =
                    adView.findViewById(R.id.root_layout)

                val set = ConstraintSet().apply {
                    clone(createdConstraintLayout)

                    // For template 1 the icon is pinned 10dp above the CTA button, because neither
                    // the body nor the rating is shown.
                    clear(R.id.icon_image_view, ConstraintSet.TOP)
                    connect(
                        R.id.icon_image_view,
                        ConstraintSet.BOTTOM,
                        R.id.cta_button,
                        ConstraintSet.TOP,
                        CustomizationUtil.convertDpToPixel(10, context)
                    )
                }

                set.applyTo(createdConstraintLayout)
            }
        }

        // The icon view stays bound to the binder even when hidden, so a missing icon only changes
        // visibility.
        if (icon == null) {
            iconImageView.visibility = View.GONE
        }

        // The media container keeps the rounded ratio as its ConstraintLayout dimension ratio, for
        // example "1.235", so its height follows the ad's media shape.
        val params = mediaViewContainer.layoutParams as ConstraintLayout.LayoutParams
        params.dimensionRatio = roundedRatio.toString()
        mediaViewContainer.layoutParams = params

        return adView
    }

    /**
     * Does nothing when either argument is null. Otherwise it attaches BodyTextLayoutListener to
     * the body view's tree observer.
     */
    @SuppressLint("SetTextI18n")
    private fun applyBodyLayoutListener(
        bodyTextView: TextView?,
        selectedLayout: NativeTemplate,
        context: Context?
    ) {
        if (context == null || bodyTextView == null) {
            return
        }

        val listener = BodyTextLayoutListener(
            bodyTextView = bodyTextView,
            selectedLayout = selectedLayout,
            context = context
        )

        bodyTextView.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    /**
     * TEMPLATE1 and TEMPLATE13 accept two or three lines of body text. TEMPLATE05 and TEMPLATE19
     * accept exactly two.
     */
    private fun isLineCountValid(lineCount: Int, selectedLayout: NativeTemplate): Boolean {
        return when (selectedLayout) {
            NativeTemplate.TEMPLATE1 -> lineCount in 2..3
            NativeTemplate.TEMPLATE13 -> lineCount in 2..3
            NativeTemplate.TEMPLATE05 -> lineCount == 2
            NativeTemplate.TEMPLATE19 -> lineCount == 2
        }
    }

    /**
     * Builds a view for a Google native ad, used for both GAM and AdMob models. The layout is
     * picked from the media aspect ratio rounded to three decimals.
     */
    @JvmStatic
    fun inflateGamNativeView(layoutInflater: LayoutInflater?, gamNativeAdModel: NativeAd?): View? {
        if (layoutInflater == null || gamNativeAdModel == null) {
            return null
        }

        val mediaContent = gamNativeAdModel.mediaContent
        // A missing media content gives 0.0, which falls through to the default 1.91 layout.
        val mediaContentAspectRatio: Double = mediaContent?.let {
            val tempRatio = it.aspectRatio
            Math.round(tempRatio * 1000.0) / 1000.0
        } ?: 0.0

        ClogLogger.logDebug("AdUtils", "setGamAd: rounded ratio = $mediaContentAspectRatio")

        // These ranges differ from the AppLovin ones. For example 1.3 takes the 1.3 layout, 1.1
        // takes template 1 (0.7..1.2), and 1.778 takes the default.
        val layoutId =
            when {
                mediaContentAspectRatio in 1.201..1.4 -> {
                    ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template 1.3")
                    R.layout.cdo_gam_native_custom_ad_view_1_3
                }

                mediaContentAspectRatio in 0.7..1.2 -> {
                    ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template 1")
                    R.layout.cdo_gam_native_custom_ad_view_1
                }

                mediaContentAspectRatio in 0.001..0.699 -> {
                    ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template 0.5")
                    R.layout.cdo_gam_native_custom_ad_view_0_5
                }

                else -> {
                    ClogLogger.logDebug("AdUtils", "getDynamicAdViewFromRation: template default, 1.91")
                    R.layout.cdo_gam_native_custom_ad_view_1_91
                }
            }

        // The view is inflated without a parent. Each layout must hold a NativeAdView with id
        // native_ad_view_container, because the asset views are registered on it.
        val adView = layoutInflater.inflate(layoutId, null)
        val nativeAdView: NativeAdView = adView.findViewById(R.id.native_ad_view_container)

        // Set the media view
        val gamMediaView: MediaView = adView.findViewById(R.id.media_view_container)
        // The dimension ratio is applied only when the media view is laid out in a
        // ConstraintLayout. Otherwise it is left unchanged.
        val params = gamMediaView.layoutParams as? ConstraintLayout.LayoutParams
        if (params != null) {
            params.dimensionRatio = mediaContentAspectRatio.toString()
            gamMediaView.layoutParams = params
        }

        // Set other ad assets.
        val iconImageView: ImageView = adView.findViewById(R.id.icon_image_view)
        val titleTextView: TextView = adView.findViewById(R.id.title_text_view)
        val bodyTextView: TextView = adView.findViewById(R.id.body_text_view)
        val callToActionBtn: Button = adView.findViewById(R.id.cta_button)

        // The asset views are registered and filled before setNativeAd, so the SDK links clicks
        // and impressions to fully populated views.
        with(nativeAdView) {
            setHeadlineView(titleTextView)
            setCallToActionView(callToActionBtn)
            setMediaView(gamMediaView)
            setBodyView(bodyTextView)

            // The headline is guaranteed to be in every NativeAd.
            titleTextView.text = gamNativeAdModel.headline

            // set the icon
            gamNativeAdModel.icon?.let {
                iconImageView.visibility = View.VISIBLE
                iconImageView.setImageDrawable(it.drawable)
            } ?: kotlin.run { iconImageView.visibility = View.GONE }

            callToActionBtn.text = gamNativeAdModel.callToAction

            bodyTextView.text = gamNativeAdModel.body

            // This method tells the Google Mobile Ads SDK that you have finished populating
            // your native ad view with this native ad.
            setNativeAd(gamNativeAdModel)
        }

        return adView
    }

    /**
     * Turns a loaded ad model into a displayable view together with its provider label. A null
     * argument or an unknown model type gives null.
     */
    @JvmStatic
    fun createAdManagerAd(context: Context?, adManager: AdManager?, adModel: AdModel?): AdManagerAd? {
        if (context == null || adManager == null || adModel == null) {
            return null
        }

        if (adModel is ApplovinNativeAdModel) {
            // A view the model already holds is used as it is. Otherwise a template view is built
            // and passed to renderCustomTemplate so the ad manager can render the MaxAd into it.
            adModel.view?.let { return AdManagerAd(it, "applovin_open_bidding") }
            val applovinView = adModel.ad?.let { maxAd ->
                createApplovinNativeView(context, maxAd)?.also {
                    adManager.renderCustomTemplate(it, maxAd)
                }
            }

            // Null when the model has no MaxAd or when createApplovinNativeView had no native
            // content to bind.
            return if (applovinView == null) {
                null
            } else {
                AdManagerAd(applovinView, "applovin_open_bidding")
            }
        }

        // MREC and banner-style models already own their ad view, so they are only wrapped.
        if (adModel is ApplovinMrecAdModel) {
            return AdManagerAd(adModel.adView, "applovin_open_bidding")
        }

        // GAM and AdMob natives share inflateGamNativeView. Unlike the AppLovin path, a null view
        // still produces an AdManagerAd.
        if (adModel is GamNativeAdModel) {
            val inflater = LayoutInflater.from(context)
            return AdManagerAd(inflateGamNativeView(inflater, adModel.ad), "dfp")
        }

        if (adModel is GamMrecAdModel) {
            return AdManagerAd(adModel.adManagerAdView, "dfp")
        }

        if (adModel is AdMobNativeAdModel) {
            val inflater = LayoutInflater.from(context)
            return AdManagerAd(inflateGamNativeView(inflater, adModel.ad), "admob")
        }

        return null
    }

    /**
     * The debug value wins only when the override is active and the string is not blank. A
     * non-numeric string gives the default of 1, for example "3" gives 3 and "abc" gives 1. If
     * either config is null, the default is returned without reading the other.
     */
    @JvmStatic
    fun resolvePreloadAmount(debugConfig: DebugConfig?, aftercallConfig: AftercallConfig?): Int {
        if (debugConfig == null || aftercallConfig == null) return 1
        if (isDebugOverrideActive(debugConfig)) {
            val value = debugConfig.debugPreloadAmount
            if (value.isNotBlank()) return value.toIntOrNull() ?: 1
        }
        return aftercallConfig.preloadAmount
    }

    /**
     * Same override rules as resolvePreloadAmount, with a default of 2.
     */
    @JvmStatic
    fun resolveFailThreshold(debugConfig: DebugConfig?, aftercallConfig: AftercallConfig?): Int {
        if (debugConfig == null || aftercallConfig == null) return 2
        if (isDebugOverrideActive(debugConfig)) {
            val value = debugConfig.debugFailThreshold
            if (value.isNotBlank()) return value.toIntOrNull() ?: 2
        }
        return aftercallConfig.failThreshold
    }

    /**
     * Same override rules, with a default of 1000, which buildAdManagerConfig treats as a
     * millisecond delay converted to Long.
     */
    @JvmStatic
    fun resolveBackFillDelay(debugConfig: DebugConfig?, aftercallConfig: AftercallConfig?): Int {
        if (debugConfig == null || aftercallConfig == null) return 1000
        if (isDebugOverrideActive(debugConfig)) {
            val value = debugConfig.debugBackFillDelay
            if (value.isNotBlank()) return value.toIntOrNull() ?: 1000
        }
        return aftercallConfig.backFillDelay
    }

    /**
     * Same override rules, with a default of 3000.
     */
    @JvmStatic
    fun resolveInitialBackFillDelay(debugConfig: DebugConfig?, aftercallConfig: AftercallConfig?): Int {
        if (debugConfig == null || aftercallConfig == null) return 3000
        if (isDebugOverrideActive(debugConfig)) {
            val value = debugConfig.debugInitialBackFillDelay
            if (value.isNotBlank()) return value.toIntOrNull() ?: 3000
        }
        return aftercallConfig.initialBackFillDelay
    }

    /**
     * A null debug toggle leaves the aftercall setting in force. Only ToggleState.ENABLED counts
     * as true.
     */
    @JvmStatic
    fun resolveAdsSdkReloadEnabled(debugConfig: DebugConfig?, aftercallConfig: AftercallConfig?): Boolean {
        if (debugConfig == null || aftercallConfig == null) return false
        val debugValue = debugConfig.debugIsPreloadEnabled
        return if (isDebugOverrideActive(debugConfig) && debugValue != null) {
            debugValue == ToggleState.ENABLED
        } else {
            aftercallConfig.isAdsSdkReloadEnabled
        }
    }

    /**
     * The debug loading type applies only when it is set and the override is active. Any value
     * other than SEQUENTIAL means parallel loading.
     */
    @JvmStatic
    fun resolveLoadSequential(debugConfig: DebugConfig?, aftercallConfig: AftercallConfig?): Boolean {
        if (debugConfig == null || aftercallConfig == null) return true
        val debugValue = debugConfig.debugSelectedAdLoadingType
        return if (isDebugOverrideActive(debugConfig) && debugValue != null) {
            debugValue == AdLoadingType.SEQUENTIAL
        } else {
            aftercallConfig.isAdsSdkLoadSequential
        }
    }

    /**
     * Both flags must be on. Either flag alone leaves every resolve* helper on its aftercall
     * values.
     */
    @JvmStatic
    fun isDebugOverrideActive(debugConfig: DebugConfig): Boolean {
        return debugConfig.isQwcbEnabled && debugConfig.isAdsDebugModeEnabled
    }

    /**
     * Returns the ad unit id of the first profile whose provider starts with the type's prefix and
     * whose size matches. A blank required size matches any size. If nothing matches, or an
     * argument is null, it returns "".
     */
    @JvmStatic
    fun findProfileValue(adProfileModelList: List<AdProfile>?, inAppAdProviderKeyType: AdProviderType?): String {
        if (adProfileModelList == null || inAppAdProviderKeyType == null) return ""

        // Interstitial, splash and app-open types have no size requirement. For example
        // APPLOVIN_INTERSTITIAL takes the first profile whose provider starts with "applovin",
        // whatever its size.
        val (providerPrefix, sizeMatch) = when (inAppAdProviderKeyType) {
            AdProviderType.APPLOVIN_NATIVE -> "applovin" to "NATIVE"
            AdProviderType.APPLOVIN_BANNER -> "applovin" to "BANNER"
            AdProviderType.APPLOVIN_MREC -> "applovin" to "MEDIUM_RECTANGLE"
            AdProviderType.APPLOVIN_INTERSTITIAL -> "applovin" to ""
            AdProviderType.GAM_NATIVE -> "dfp" to "NATIVE"
            AdProviderType.GAM_MREC -> "dfp" to "MEDIUM_RECTANGLE"
            AdProviderType.GAM_BANNER -> "dfp" to "BANNER"
            AdProviderType.GAM_INTERSTITIAL -> "dfp" to ""
            AdProviderType.ADMOB_NATIVE -> "admob" to "NATIVE"
            AdProviderType.ADMOB_SPLASH -> "admob" to ""
            AdProviderType.ADMOB_APP_OPEN -> "admob" to ""
        }

        return adProfileModelList.filterNotNull().find { profile ->
            profile.provider.startsWith(providerPrefix) &&
                    (sizeMatch.isBlank() || sizeMatch == profile.adSize)
        }?.adUnitId ?: ""
    }

    /**
     * Expects zonesJson keyed by zone name, each entry an object with a flat-format "profiles"
     * array. A missing zone or array gives an empty list.
     */
    @JvmStatic
    fun parseProfilesForZone(zonesJson: JSONObject?, zoneName: String?): List<AdProfile> {
        val profiles = mutableListOf<AdProfile>()
        if (zonesJson == null || zoneName.isNullOrBlank()) return profiles
        val zoneObj = zonesJson.optJSONObject(zoneName)
        val profileArray = zoneObj?.optJSONArray("profiles")
        if (zoneObj == null || profileArray == null) return profiles
        for (i in 0 until profileArray.length()) {
            // A non-object entry gives a profile with all fields empty rather than being skipped.
            profiles.add(adProfileFromJson(profileArray.optJSONObject(i)))
        }
        return profiles
    }

    /**
     * Maps a profile to an ad provider. AppLovin and dfp need an adSize of NATIVE or
     * MEDIUM_RECTANGLE, and any other size gives null. Any profile whose provider starts with
     * "admob" maps to ADMOB_NATIVE whatever its size.
     */
    @JvmStatic
    fun toAdProvider(adProfileModel: AdProfile?): AdProvider? {
        val provider = adProfileModel?.provider ?: return null
        return when {
            provider.startsWith("applovin") -> when (adProfileModel.adSize) {
                "NATIVE" -> APPLOVIN_NATIVE
                "MEDIUM_RECTANGLE" -> APPLOVIN_MREC
                else -> null
            }
            provider.startsWith("dfp") -> when (adProfileModel.adSize) {
                "NATIVE" -> GAM_NATIVE
                "MEDIUM_RECTANGLE" -> GAM_MREC
                else -> null
            }
            provider.startsWith("admob") -> ADMOB_NATIVE
            else -> null
        }
    }

    /**
     * Only the five listed debug types map to a provider. Any other type, or null, gives null.
     */
    @JvmStatic
    fun toAdProviderFromDebug(adProviderType: DebugAdProviderType?): AdProvider? {
        return when (adProviderType) {
            DebugAdProviderType.APPLOVIN_NATIVE -> APPLOVIN_NATIVE
            DebugAdProviderType.APPLOVIN_MREC -> APPLOVIN_MREC
            DebugAdProviderType.GAM_NATIVE -> GAM_NATIVE
            DebugAdProviderType.GAM_MREC -> GAM_MREC
            DebugAdProviderType.AdMob -> ADMOB_NATIVE
            else -> null
        }
    }

    /**
     * Builds the ad manager config from the "in_app_one" zone, whose first profile sets the
     * foreground provider and whose second, if present, sets the backup. Splash, app-open and
     * interstitial ids come from their own zones. Returns null if the main zone has no profiles or
     * its first profile maps to no provider.
     */
    @JvmStatic
    fun buildAdManagerConfig(debugConfig: DebugConfig?, zonesJson: JSONObject?,
                             configJson: JSONObject?): AdManagerConfig? {

        // get fg profiles
        val fgProfiles = parseProfilesForZone(zonesJson, "in_app_one")
        if (fgProfiles.isEmpty()) {
            return null
        }

        // get fg provider
        val providerFG = toAdProvider(fgProfiles[0]) ?: return null

        // get ab config values
        val preloadAmount = (configJson?.opt("in-app-ads-sdk-preload-amount") as? Int) ?: 1
        // Each as? cast keeps only values that are already Int or Boolean, so a numeric value
        // stored as a string or a Long falls back to its default.
        val failThreshold = (configJson?.opt("in-app-ads-sdk-fail-threshold") as? Int) ?: 2
        val backfillDelay = (configJson?.opt("in-app-ads-sdk-back-fill-delay") as? Int) ?: 1000
        val initialBackFillDelay =
            (configJson?.opt("in-app-ads-sdk-initial-back-fill-delay") as? Int) ?: 3000
        val backFillDelayConfig = BackFillDelayConfig(backfillDelay.toLong(), initialBackFillDelay)
        val loadSequential = (configJson?.opt("in-app-ads-sdk-load-sequential") as? Boolean) ?: true
        val startMuted = (configJson?.opt("in-app-ads-sdk-start-muted") as? Boolean) ?: true
        var adReload = (configJson?.opt("in-app-ads-sdk-reload") as? Boolean) ?: false

        // backup provider from the second profile, if present
        val providerBG = if (fgProfiles.size > 1) toAdProvider(fgProfiles[1]) else null

        // set applovin config
        val applovinApiKey = "YOUR_APPLOVIN_SDK_KEY"
        val applovinNativeId = findProfileValue(fgProfiles, AdProviderType.APPLOVIN_NATIVE)
        val applovinBannerId = findProfileValue(fgProfiles, AdProviderType.APPLOVIN_BANNER)
        val applovinMrecId = findProfileValue(fgProfiles, AdProviderType.APPLOVIN_MREC)
        val applovinConfig = ApplovinConfig(applovinApiKey, applovinNativeId, applovinBannerId, applovinMrecId)

        // set gam config
        val gamNativeId = findProfileValue(fgProfiles, AdProviderType.GAM_NATIVE)
        val gamBannerId = findProfileValue(fgProfiles, AdProviderType.GAM_BANNER)
        val gamMrecId = findProfileValue(fgProfiles, AdProviderType.GAM_MREC)
        val gamConfig = GamConfig(gamNativeId, gamBannerId, gamMrecId)

        // set admob config
        val admobNativeId = findProfileValue(fgProfiles, AdProviderType.ADMOB_NATIVE)
        // A missing splash zone leaves the splash id as "" instead of making the whole build fail.
        val loadingScreenProfiles = parseProfilesForZone(zonesJson, "in_app_splash")
        val admobSplashId = findProfileValue(loadingScreenProfiles, AdProviderType.ADMOB_SPLASH)
        val admobConfig = AdMobConfig(admobNativeId, admobSplashId)

        // set app open id
        val inAppOpenProfiles = parseProfilesForZone(zonesJson, "in_app_open_app")
        // The app-open id is the first admob profile in its zone, of any size.
        val appOpenAdUnitId = findProfileValue(inAppOpenProfiles, AdProviderType.ADMOB_APP_OPEN)

        // set inter config
        val interProfiles = parseProfilesForZone(zonesJson, "in_app_interstitial")
        val applovinInterId = findProfileValue(interProfiles, AdProviderType.APPLOVIN_INTERSTITIAL)
        val gamInterId = findProfileValue(interProfiles, AdProviderType.GAM_INTERSTITIAL)
        // The interstitial reload flag is read separately from the main reload flag and defaults
        // to false.
        val interReload = (configJson?.opt("in-app-ads-sdk-interstitial-reload") as? Boolean) ?: false
        val interConfig = InterConfig(applovinInterId, gamInterId, interReload)

        // Arguments are positional, so their order must match the AdManagerConfig constructor. The
        // last two select Sequential or Parallel loading and give a fixed label.
        val adManagerConfig = AdManagerConfig(
            preloadAmount,
            failThreshold,
            backFillDelayConfig,
            applovinConfig,
            gamConfig,
            admobConfig,
            appOpenAdUnitId,
            interConfig,
            startMuted,
            debugConfig?.isQwcbEnabled ?: false,
            adReload,
            providerFG,
            providerBG,
            if (loadSequential) Sequential else Parallel,
            "in app config"
        )

        return adManagerConfig
    }

    /**
     * Reads server-format zones from the banners preferences file and passes them to the ad config
     * manager. Nothing is changed unless at least one valid zone results.
     */
    @JvmStatic
    fun loadAdZonesFromPrefs(context: Context) {
        val adZonesJson = context.getSharedPreferences("calldorado.banners", Context.MODE_PRIVATE)
            .getString("adZones", "")
        // A missing or blank string, or text that is not a JSON array, ends the load without
        // touching the current zones.
        if (adZonesJson.isNullOrBlank()) return
        val zonesArray = try {
            JSONArray(adZonesJson)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } ?: return
        val adZones = mutableListOf<AdZone>()
        for (i in 0 until zonesArray.length()) {
            val zoneObject = zonesArray.optJSONObject(i) ?: continue
            // Zones with no profiles array or with a blank name are skipped.
            val profiles = zoneObject.optJSONArray("profiles") ?: continue
            val zoneName = zoneObject.optString("name")
            if (zoneName.isBlank()) continue
            val adProfiles = mutableListOf<AdProfile>()
            for (i in 0 until profiles.length()) {
                val profileObject = profiles.optJSONObject(i) ?: continue
                val config = profileObject.optString("config")
                val provider = profileObject.optString("sdk-provider")
                val zone = profileObject.optString("zone")
                var adUnitId = ""
                var adSize = ""
                config.split(";").forEach {
                    it.split("=").let { vals ->
                        if (vals.size != 2) return@forEach
                        val key = vals[0]
                        val value = vals[1]
                        if (key == "adunitid") {
                            adUnitId = value
                        } else if (key == "adsize") {
                            adSize = value
                        }
                    }
                }

                // Profiles with no adunitid in their config string are dropped, and zones left
                // with no profiles are skipped too.
                if (adUnitId.isBlank()) continue
                val name = profileObject.optString("name", "")
                adProfiles.add(
                    AdProfile(
                        id = name,
                        provider = provider,
                        adSize = adSize,
                        adUnitId = adUnitId,
                        zone = zone
                    )
                )
            }

            if (adProfiles.isEmpty()) continue
            val adZone = AdZone()
            adZone.name = zoneName
            adZone.adProfileList = adProfiles
            adZones.add(adZone)
        }

        // Replacing the zones only when some were parsed keeps earlier zones when the stored data
        // yields nothing usable.
        if (adZones.isEmpty()) return
        CalldoradoApplication.getInstance(context).adConfigManager.setAdZones(adZones)
    }

    /**
     * Tags for the AppLovin layout that was chosen, so the body listener can apply that layout's
     * line-count rule.
     */
    private enum class NativeTemplate {
        TEMPLATE1,
        TEMPLATE05,
        TEMPLATE13,
        TEMPLATE19
    }

    /**
     * One-shot layout listener that adjusts the body text once its line count is known.
     */
    private class BodyTextLayoutListener(
        private val bodyTextView: TextView,
        private val selectedLayout: NativeTemplate,
        private val context: Context
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Removing the listener first makes it run once. The text change below causes another
            // layout pass, which then will not call it again.
            bodyTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            if (isLineCountValid(
                    bodyTextView.lineCount,
                    selectedLayout
                )
            ) {
                // Adds 9dp of extra line spacing only when the body fits the chosen template's
                // line range.
                bodyTextView.setLineSpacing(CustomizationUtil.convertDpToPixel(9, context).toFloat(), 1.0f)
            }

            // The line count is measured before truncation. Text over 99 characters is cut to 99
            // plus an ellipsis, so at most 100 characters are shown.
            if (bodyTextView.text.length > 99) {
                bodyTextView.text =
                    "${bodyTextView.text.subSequence(0, 99)}…"
            }
        }
    }
}
