/*
 * Robolectric tests that run the news flow against a LocalServer whose URL becomes the SDK's
 * server address. setUp resets the SDK, makes WorkManager run synchronously and clears leftover
 * work. It also reports a connected, validated network and empties the news database. tearDown
 * waits for the cdo_comm_worker chain to finish before stopping the server. Tests poll with await
 * until rows appear in the database or views fill in. One test starts the SDK through its init
 * broadcast. The others store one sport headline, open it in NewsItemFragment through a fragment
 * result, and check either the article body or that the receiver lets go of a closed fragment.
 */
package com.calldorado.ui.news

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.utils.SynchronousExecutor
import com.calldorado.CalldoradoApplication
import com.calldorado.SdkTestReset
import com.calldorado.android.R
import com.calldorado.localserver.LocalServer
import com.calldorado.receivers.chain.ArticleListReceiver
import com.calldorado.receivers.chain.InitSdkReceiver
import com.calldorado.ui.aftercall.weather.NewsItemFragment
import com.calldorado.ui.news.data.HeadlineUtil
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.db.NewsDatabaseKotlin
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The news jobs through the traffic server exchange (local server, data/news.json). */
@RunWith(RobolectricTestRunner::class)
class NewsExchangeTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalServer
    /**
     * A getter, so each use calls getDatabase again instead of holding one instance across tests.
     */
    private val db get() = NewsDatabaseKotlin.getDatabase(ctx)

    @Before
    fun setUp() {
        SdkTestReset.reset()
        // WorkManager can be initialized only once per process, so later tests reuse the
        // synchronous setup made by the first.
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        }
        // Work left by other tests would join the unique chain: drop it.
        WorkManager.getInstance(ctx).cancelAllWork().result.get()
        // Pruning removes the records of finished work, so old chain entries don't count in later
        // checks.
        WorkManager.getInstance(ctx).pruneWork().result.get()
        // A connected, validated network, which the traffic worker's constraint asks for.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Attached to cm.activeNetwork, the network the shadow reports as active.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        // Started with port 0; url() then gives the address it actually serves.
        server = LocalServer().start(0)
        CalldoradoApplication.serverUrl = server.url()
        // Each test starts with no topics or headlines.
        db.clearAllTables()
    }

    @After
    fun tearDown() {
        // Lets the traffic chain finish, then clears it, so no later test appends to it.
        val wm = WorkManager.getInstance(ctx)
        // isFinished covers succeeded, failed and cancelled; an empty chain also passes, since all
        // is true on an empty list.
        await("traffic done") { wm.getWorkInfosForUniqueWork("cdo_comm_worker").get().all { it.state.isFinished } }
        wm.pruneWork().result.get()
        server.stop()
    }

    /**
     * Polls every 20 ms for up to 5 seconds and idles the main looper each round so posted
     * callbacks run; after the deadline the assertion fails the test.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun count(topic: String) = runBlocking { db.newsDao()!!.countNewsByTopic(topic) }

    @Test
    fun topicsAndHeadlinesAreFetchedAndStoredAfterTheStart() {
        val metaData = Bundle()
        metaData.putString("com.calldorado.AccountId", "demo-account")
        // The manifest meta-data carries the account id, written here straight into the shadow
        // package info.
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo.metaData = metaData
        // The host app's label, as its manifest's android:label gives it (the registration request sends it).
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo.nonLocalizedLabel = "Example Host"
        // Set as though the host had already started the SDK before the init broadcast goes out.
        CalldoradoApplication.getInstance(ctx).configs.clientConfig.isCalldoradoStartCalled = true

        InitSdkReceiver.sendInitBroadcast(ctx, "test")
        await("topics and headlines stored") {
            // Two topics, two sport headlines and one tech headline are expected, as the server's
            // news data holds them.
            runBlocking { db.topicsDao()!!.countTopics() } == 2L && count(SPORT) == 2L && count(TECH) == 1L
        }
        // The first headline-list request the server recorded must ask for both topics.
        assertEquals(2, server.records("livenews-headline-list")[0].getJSONArray("topic").length())
    }

    /** Stores one sport headline and opens it in a news item screen, as the headline list does. */
    private fun openSportHeadline(): Pair<FragmentActivity, NewsItemFragment> {
        val configs = CalldoradoApplication.getInstance(ctx).configs
        configs.clientConfig.guid = "c1"
        // The topic-send time is set to now, as it would be right after a fetch.
        configs.communicationConfig.lastTimeTopicSend = System.currentTimeMillis()
        configs.adConfig.setShowAds(false)
        // The insert runs asynchronously, hence the wait for the stored row below.
        HeadlineUtil.insert(JSONObject("""{"livenews-headline":[{"topic-id":"$SPORT","headline":[{"headline-id":"sport-1",
            "title":"Home side wins","description":"d","provider-headline-url":"u","image-url":"","published-timestamp":"2026:12:12:09:30:00",
            "country-id":"us","create-timestamp":"0","locale":"en","source-name":"s","source-headline-url":"su"}]}]}"""), ctx)
        await("headline stored") { count(SPORT) == 1L }
        val item = runBlocking {
            // The topic row is added after the headline, then the topic's first article is read
            // back as the item to show.
            db.topicsDao()!!.insertTopics(TopicEntity(SPORT, "Sport"))
            db.topicsDao()!!.getTopicWithNews(SPORT)[0].articles!![0]
        }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = NewsItemFragment()
        // commitNow attaches the fragment and creates its view before the result is delivered.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // The item and position 0 reach the fragment as a result under newsItemBundleKey, as the
        // headline list hands them over.
        activity.supportFragmentManager.setFragmentResult("newsItemBundleKey", bundleOf("newsItemKey" to item, "newsPositionKey" to 0))
        return Pair(activity, fragment)
    }

    @Test
    fun openingAHeadlineFetchesAndShowsItsArticleBody() {
        val fragment = openSportHeadline().second

        val paragraphs = fragment.requireView().findViewById<LinearLayout>(R.id.paragrahp_holder)
        await("article shown") { paragraphs.childCount > 0 && (paragraphs.getChildAt(0) as TextView).text.isNotEmpty() }
        assertEquals("The home side won the final 2-1.", (paragraphs.getChildAt(0) as TextView).text.toString())
        // The body's paragraphs sit at children 0 and 2; the child between them is not checked.
        assertEquals("The winning goal came late.", (paragraphs.getChildAt(2) as TextView).text.toString())
    }

    @Test
    fun aClosedArticleIsNotKeptForItsLateBody() {
        val (activity, fragment) = openSportHeadline()
        // Once the fragment is removed, the receiver's static listener must no longer point at it.
        activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        assertNotSame(fragment, ArticleListReceiver.articleListener)
    }

    companion object {
        /**
         * Topic ids in the form the server's news data uses.
         */
        const val SPORT = "i2-e92ffb9c-98a8-48c6-ae50-2c277b0d0a1c"
        const val TECH = "i2-72d05a7d-c5be-428c-99fb-e2caddc6a885"
    }
}
