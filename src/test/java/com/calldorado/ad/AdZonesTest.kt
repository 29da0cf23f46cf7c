/*
 * Covers how the "banner-priority" part of a config reply becomes ad zones and then an
 * AdManagerConfig. The first test applies a reply with processServerReply, resets the singletons
 * and builds the ad manager again, so its unit ids must come back from storage. The other tests
 * check that a native ad with no fill gives no view, and feed zones straight to adConfigManager to
 * see which profiles yield unit ids. bannerPriority in the companion builds the reply part and is
 * used by InAppAdsConfigTest as well.
 */
package com.calldorado.ad

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.appvestor.adssdk.ads.model.ads.APPLOVIN_NATIVE
import com.appvestor.adssdk.ads.model.ads.GAM_MREC
import com.appvestor.adssdk.ads.model.ads.NoAdAvailable
import com.calldorado.CalldoradoApplication
import com.calldorado.SdkTestReset
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdZonesTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() = SdkTestReset.reset()

    @Test
    fun replyZonesAreStoredAndReachTheAdsSdkConfig() {
        val reply = JSONObject().put("command", JSONObject().put("config", JSONObject().put("ret", 0).put("quotes", org.json.JSONArray()))
            .put("banner-priority", bannerPriority(
                "applovin_open_bidding" to "adunitid=al-native;adsize=NATIVE", "dfp" to "adunitid=gam-mrec;adsize=MEDIUM_RECTANGLE")))
        NetworkWorkManagerUtils.processServerReply(context, NetworkWorkManagerUtils.parseJsonReply(context, reply), false)
        SdkTestReset.reset() // a later process reads the stored zones

        val app = CalldoradoApplication.getInstance(context)
        app.initAdManager()
        val config = app.adManager.config
        assertEquals("al-native", config.applovinConfig.nativeAdUnitId)
        assertEquals("gam-mrec", config.gamConfig.mrecAdUnitId)
        // Provider order follows profile order: the first pair becomes firstProvider and the
        // second becomes secondProvider.
        assertEquals(APPLOVIN_NATIVE, config.firstProvider)
        assertEquals(GAM_MREC, config.secondProvider)
    }

    @Test
    fun aftercallNativeAdWithNoFillGivesNoAdView() {
        val app = CalldoradoApplication.getInstance(context)
        app.initAdManager()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(app.adManager.getAdList().value!!.isNotEmpty())
        val ad = app.adManager.getNativeAd()
        assertTrue(ad is NoAdAvailable)
        // The ad list is not empty, but getNativeAd gives NoAdAvailable, and createAdManagerAd
        // turns that into null instead of a view.
        assertNull(AdUtils.createAdManagerAd(context, app.adManager, ad))
    }

    @Test
    fun onlyTheFirstTwoProfilesOfMatchingSizeGiveUnitIds() {
        val manager = CalldoradoApplication.getInstance(context).adConfigManager
        // Three profiles in order: dfp NATIVE "a", applovin MEDIUM_RECTANGLE "b" and admob NATIVE
        // "c".
        manager.setAdZones(AdUtils.parseAdZones(bannerPriority(
            "dfp" to "adunitid=a;adsize=NATIVE", "applovin" to "adunitid=b;adsize=MEDIUM_RECTANGLE", "admob" to "adunitid=c;adsize=NATIVE")))
        val config = manager.buildAdManagerConfig()
        assertEquals("a", config.gamConfig.nativeAdUnitId)
        assertEquals("", config.gamConfig.mrecAdUnitId)
        assertEquals("b", config.applovinConfig.mrecAdUnitId)
        assertEquals("", config.applovinConfig.nativeAdUnitId)
        // The gam config gets only native "a" and the applovin config only mrec "b"; admob gets
        // nothing even though its size matches, because only the first two profiles are used, and
        // ids that are not set stay empty.
        assertEquals("", config.adMobConfig.nativeAdUnitId)
    }

    companion object {
        /** The "banner-priority" part of a config reply: the aftercall zone with one profile per pair. */
        fun bannerPriority(vararg profiles: Pair<String, String>): JSONObject {
            // Profiles are named p0, p1 and so on by position. The single zone, named by
            // INCOMING's zoneValue, lists those names in order, and "profiles" holds each name
            // with its sdk-provider and config string; two pairs give the zone ["p0","p1"].
            val reply = JSONObject().put("bpid", "7")
            val ids = org.json.JSONArray()
            val list = org.json.JSONArray()
            profiles.forEachIndexed { i, (provider, config) ->
                ids.put("p$i")
                list.put(JSONObject().put("name", "p$i").put("sdk-provider", provider).put("config", config))
            }
            reply.put("zones", org.json.JSONArray().put(JSONObject().put("name", AdUtils.PlacementType.INCOMING.zoneValue).put("profiles", ids)))
            return reply.put("profiles", list)
        }
    }
}
