/*
 * Checks that ad events end up as rows in the stats database. setUp clears the SDK singletons and
 * StatsDbHelper's sInstance, so each test writes into a database opened on its own application,
 * and then rebuilds WorkManager. Rows are not there at once after the event, so awaitRow polls the
 * main looper and the database and fails the test if no matching row shows up within 250 rounds.
 */
package com.calldorado.ad

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.nativeAds.MaxNativeAd
import com.appvestor.adssdk.ads.model.logs.adshown.ApplovinAdLog
import com.calldorado.Calldorado
import com.calldorado.SdkTestReset
import com.calldorado.stats.StatsDbHelper
import com.calldorado.ui.aftercall.AdLimitOverlay
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdStatsTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        SdkTestReset.reset()
        // StatsDbHelper keeps its singleton in sInstance, not in "instance", so SdkTestReset does
        // not clear it and it is cleared here.
        StatsDbHelper::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        SdkTestReset.workManager(context)
    }

    /** Waits for the stat row; a stat sent with a bundle is stored as "event;key=value;...". */
    private fun awaitRow(event: String, part: String = "") {
        repeat(250) {
            ShadowLooper.idleMainLooper()
            // A row matches when the text before its first ';' equals event exactly and part
            // occurs anywhere in the row; for example "av_ad_impression;value=0.25;..." matches
            // event "av_ad_impression" with part "value=0.25".
            if (StatsDbHelper.getInstance(context).allEvents.any { it.event.substringBefore(';') == event && part in it.event }) return
            Thread.sleep(20)
        }
        fail("no stat $event")
    }

    @Test
    fun paidImpressionIsTrackedAsAStat() {
        // Only the getters used on this path are given values; the revenue of 0.25 must show up as
        // value=0.25 in the stored row.
        val ad = object : MaxAd {
            override fun getNativeAd(): MaxNativeAd? = null
            override fun getRevenue() = 0.25
            override fun getRevenuePrecision() = "exact"
            override fun getNetworkName() = "Google AdMob"
            override fun getFormat() = MaxAdFormat("NATIVE")
            override fun getAdUnitId() = "unit-1"
        }
        Calldorado.onInAppRevenuePaid(context, ApplovinAdLog(ad))
        awaitRow("av_ad_impression", "value=0.25")
    }

    @Test
    fun limitOverlayCoversTheAdAndReportsItsClick() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val frame = FrameLayout(activity)
        activity.setContentView(frame)
        AdLimitOverlay.showAdLimitOverlay(activity, frame)
        // The looper runs 30 ms forward so the frame gets a size before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
        assertTrue(frame.width > 0)

        // The overlay is the last child added to the frame, and it is sized to the frame's full
        // width and height.
        val overlay = frame.getChildAt(frame.childCount - 1)
        assertEquals(frame.width, overlay.layoutParams.width)
        assertEquals(frame.height, overlay.layoutParams.height)
        awaitRow("ad_limit_overlay_show")
        overlay.performClick()
        // The click on the overlay is stored as a stat of its own, separate from the show stat
        // above.
        awaitRow("ad_limit_overlay_click")
    }
}
