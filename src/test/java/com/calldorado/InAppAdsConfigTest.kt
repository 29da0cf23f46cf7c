/*
 * Checks that a listener registered with setOnInAppAdsConfigReadyListener gets an AdManagerConfig
 * only after a processed config reply brings in-app zones. The reply is built by hand from
 * AdZonesTest.bannerPriority with its zone renamed "in_app_one", parsed with parseJsonReply and
 * applied with processServerReply. Both onReady and onFailed append to received, so single() fails
 * when the listener is called more than once, and !! fails when it reported a failure.
 */
package com.calldorado

import com.appvestor.adssdk.ads.model.config.AdManagerConfig
import com.calldorado.ad.AdZonesTest
import com.calldorado.util.workmanagers.NetworkWorkManagerUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InAppAdsConfigTest {

    @Test
    fun hostReceivesItsAdsSdkConfigOnceTheReplyBringsTheInAppZones() {
        SdkTestReset.reset()
        val context = RuntimeEnvironment.getApplication()
        val received = mutableListOf<AdManagerConfig?>()
        Calldorado.setOnInAppAdsConfigReadyListener(context, object : Calldorado.OnInAppAdsSdkConfigsReady {
            override fun onReady(adManagerConfig: AdManagerConfig) { received += adManagerConfig }
            override fun onFailed() { received += null }
        })
        // Registering the listener does not call it by itself.
        assertTrue(received.isEmpty())

        val bannerPriority = AdZonesTest.bannerPriority("applovin_open_bidding" to "adunitid=host-native;adsize=NATIVE")
        bannerPriority.getJSONArray("zones").getJSONObject(0).put("name", "in_app_one")
        // The in-app values come in the same reply as the zones.
        val reply = NetworkWorkManagerUtils.parseJsonReply(context, JSONObject().put("command", JSONObject()
            .put("config", JSONObject().put("ret", 0).put("quotes", JSONArray()).put("in-app-ads-sdk-preload-amount", 3)).put("banner-priority", bannerPriority)))
        NetworkWorkManagerUtils.processServerReply(context, reply, false)

        val config = received.single()!!
        assertEquals("host-native", config.applovinConfig.nativeAdUnitId)
        // The preload amount comes from the "config" part of the reply, not from the zones.
        assertEquals(3, config.preloadAmount)
    }
}
