package com.calldorado

import com.calldorado.ad.AdZonesTest
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppAdsConfigTest {

    /** The host's side (Calldorado.setOnInAppAdsConfigReadyListener) is parked until Calldorado.kt is built. */
    @Test
    fun inAppZonesOfTheReplyBecomeTheHostsAdsSdkConfig() {
        SdkTestReset.reset()
        val context = RuntimeEnvironment.getApplication()
        val app = CalldoradoApplication.getInstance(context)
        assertNull(app.buildInAppAdsConfig())

        val bannerPriority = AdZonesTest.bannerPriority("applovin_open_bidding" to "adunitid=host-native;adsize=NATIVE")
        bannerPriority.getJSONArray("zones").getJSONObject(0).put("name", "in_app_one")
        app.configs.hostAppConfig.setInAppPreloadAmount(3)
        NetworkWorkManagerUtils.parseJsonReply(context, JSONObject().put("command",
            JSONObject().put("config", JSONObject().put("ret", 0)).put("banner-priority", bannerPriority)))

        val config = app.buildInAppAdsConfig()!!
        assertEquals("host-native", config.applovinConfig.nativeAdUnitId)
        assertEquals(3, config.preloadAmount)
    }
}
