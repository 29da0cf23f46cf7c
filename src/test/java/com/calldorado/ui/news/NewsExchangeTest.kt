package com.calldorado.ui.news

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.impl.utils.SynchronousExecutor
import com.calldorado.CalldoradoApplication
import com.calldorado.SdkTestReset
import com.calldorado.localserver.LocalServer
import com.calldorado.receivers.chain.HeadlinesReceiver
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.db.NewsDatabaseKotlin
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** The news jobs through the traffic server exchange (local server, data/news.json). */
@RunWith(RobolectricTestRunner::class)
class NewsExchangeTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private lateinit var server: LocalServer
    private val db get() = NewsDatabaseKotlin.getDatabase(ctx)

    @Before
    fun setUp() {
        SdkTestReset.reset()
        if (!WorkManager.isInitialized()) {
            WorkManager.initialize(ctx, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        }
        // A connected, validated network, which the traffic worker's constraint asks for.
        val cm = ctx.getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
        server = LocalServer().start(0)
        CalldoradoApplication.serverUrl = server.url()
        CalldoradoApplication.getInstance(ctx).configs.clientConfig.guid = "c1"
        db.clearAllTables()
    }

    @After
    fun tearDown() = server.stop()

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
    fun headlinesOfTheStoredTopicsAreFetchedAndStored() {
        val sport = "i2-e92ffb9c-98a8-48c6-ae50-2c277b0d0a1c"
        val tech = "i2-72d05a7d-c5be-428c-99fb-e2caddc6a885"
        runBlocking { db.topicsDao()!!.insertTopics(TopicEntity(sport, "Sport"), TopicEntity(tech, "Technology")) }

        HeadlinesReceiver.sendHeadlinesRequest(ctx)
        await("headlines stored") { count(sport) == 2L && count(tech) == 1L }
        assertEquals(2, server.records("livenews-headline-list")[0].getJSONArray("topic").length())
    }
}
