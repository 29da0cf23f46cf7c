/*
 * Robolectric tests of how news topics and headlines are stored, trimmed and synced in the news
 * database, plus the refresh-due check and a repository built without a database. Each test starts
 * from a reset SDK and empty tables. Helpers build headline-list replies and store them through
 * HeadlineUtil.insert. Inserts, removal and topic sync finish asynchronously, so tests poll with
 * await. Reads go through the DAOs, or through a raw query on the open helper for a headline's
 * title.
 */
package com.calldorado.ui.news

import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.calldorado.CalldoradoApplication
import com.calldorado.SdkTestReset
import com.calldorado.ui.news.data.ArticlesRemoval
import com.calldorado.ui.news.data.HeadlineUtil
import com.calldorado.ui.news.data.NewsTopicSync
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.db.NewsDatabaseKotlin
import com.calldorado.ui.news.db.NewsRepositoryKotlin
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import unnamed.NewsSharedPrefUtilKotlin

@RunWith(RobolectricTestRunner::class)
class NewsStoreTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val db get() = NewsDatabaseKotlin.getDatabase(ctx)

    @Before
    fun clear() {
        SdkTestReset.reset()
        db.clearAllTables()
    }

    /** A livenews-headline-list reply for one topic; headline "hN" was published on day N. */
    private fun headlines(topic: String, vararg items: Pair<String, String>): JSONObject {
        // Each pair becomes one headline whose day field in published-timestamp is the id's last
        // character, so a3 is published on day 3; only ids ending in 1 to 9 give a valid day.
        val list = items.joinToString(",") { (id, title) ->
            """{"headline-id":"$id","title":"$title","description":"d","provider-headline-url":"u","image-url":"",
               "published-timestamp":"2024:01:0${id.last()}:10:10:10","country-id":"us","create-timestamp":"0",
               "locale":"en","source-name":"src","source-headline-url":"su"}"""
        }
        return JSONObject("""{"livenews-headline":[{"topic-id":"$topic","headline":[$list]}]}""")
    }

    /**
     * Polls every 20 ms and fails after 5 seconds; unlike the exchange test's version, it does not
     * idle the main looper.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    private fun count(topic: String) = runBlocking { db.newsDao()!!.countNewsByTopic(topic) }

    private fun ids(topic: String): List<String> = runBlocking {
        db.topicsDao()!!.getTopicWithNews(topic)[0].articles!!.map { it.headlineId }.sorted()
    }

    /**
     * Raw SQL reads the stored title directly from NewsItemKotlin, and use closes the cursor
     * afterwards.
     */
    private fun title(id: String): String =
        db.openHelper.readableDatabase.query("SELECT title FROM NewsItemKotlin WHERE headlineId = ?", arrayOf(id))
            .use { it.moveToFirst(); it.getString(0) }

    @Test
    fun aHeadlineSeenTwiceKeepsItsFirstCopy() {
        HeadlineUtil.insert(headlines("t", "h1" to "first"), ctx)
        await("first insert") { count("t") == 1L }
        // The second reply repeats h1 with a new title and adds h2; once 2 rows exist the second
        // insert has run, and h1 must still read "first".
        HeadlineUtil.insert(headlines("t", "h1" to "second", "h2" to "marker"), ctx)
        await("second insert") { count("t") == 2L }
        assertEquals("first", title("h1"))
    }

    private fun store(topic: String, n: Int) {
        // The topic row goes in first; ids are the topic plus 1..n, so store("a", 4) stores a1 to
        // a4, published on days 1 to 4.
        runBlocking { db.topicsDao()!!.insertTopics(TopicEntity(topic, topic)) }
        HeadlineUtil.insert(headlines(topic, *(1..n).map { "$topic$it" to "x" }.toTypedArray()), ctx)
        await("headlines of $topic") { count(topic) == n.toLong() }
    }

    @Test
    fun removalTrimsEachTopicToItsLimitOnlyWhenTheTotalIsOver() {
        // the livenews-article-removal reply sets both limits
        NewsSharedPrefUtilKotlin.saveSettingsAsync(
            JSONObject("""{"article-settings":[{"total-num-news":5,"num-topic-news":2}]}"""), ctx)
        val prefs = ctx.getSharedPreferences("news_removal_preferences", Context.MODE_PRIVATE)
        // The per-topic limit of 2 appearing in prefs shows the async save has finished.
        await("limits stored") { prefs.getLong("num-topic-news", 0) == 2L }
        store("a", 4)
        store("b", 1)

        // 5 rows: not over the total, nothing is cut
        ArticlesRemoval.launchRemoval(ctx)
        Thread.sleep(500)
        assertEquals(4L, count("a"))

        store("c", 3)
        // c's 3 rows raise the total to 8, over 5: each topic above 2 is cut to 2, a keeps a3 and
        // a4, the two with the latest days, and b's single row stays.
        ArticlesRemoval.launchRemoval(ctx)
        await("topics trimmed") { count("a") == 2L && count("c") == 2L }
        assertEquals(listOf("a3", "a4"), ids("a"))
        assertEquals(1L, count("b"))
    }

    @Test
    fun aTopicTheServerNoLongerListsIsDropped() {
        CalldoradoApplication.getInstance(ctx).configs.communicationConfig.lastTimeTopicSend = System.currentTimeMillis()
        runBlocking { db.topicsDao()!!.insertTopics(TopicEntity("a", "A"), TopicEntity("b", "B")) }
        // The reply names only a, so b, stored earlier, must be removed.
        NewsTopicSync.insertOrUpdateTopics(JSONObject("""{"livenews-topic":[{"topic-id":"a","topic-name":"A"}]}"""), ctx)
        await("topic b dropped") { runBlocking { db.topicsDao()!!.loadTopicIds() } == listOf("a") }
    }

    @Test
    fun aTopicListThatFailsToParseDropsNoStoredTopic() {
        CalldoradoApplication.getInstance(ctx).configs.communicationConfig.lastTimeTopicSend = System.currentTimeMillis()
        runBlocking { db.topicsDao()!!.insertTopics(TopicEntity("a", "A"), TopicEntity("b", "B")) }
        // the second entry has no topic-name
        NewsTopicSync.insertOrUpdateTopics(JSONObject("""{"livenews-topic":[{"topic-id":"c","topic-name":"C"},{"topic-id":"d"}]}"""), ctx)
        await("topic c stored") { runBlocking { db.topicsDao()!!.loadTopicIds() }.contains("c") }
        Thread.sleep(500)
        assertEquals(listOf("a", "b", "c"), runBlocking { db.topicsDao()!!.loadTopicIds() }.sorted())
    }

    @Test
    fun newsIsDueOnceTheFetchIntervalHasPassed() {
        val sdk = CalldoradoApplication.getInstance(ctx).configs.communicationConfig
        // The offsets below show the interval counts in minutes: 59 minutes since the last send is
        // not due, 61 is.
        sdk.newsFetchInterval = 60
        assertTrue(NewsHelper.isRefreshDue(ctx)) // never fetched
        sdk.lastTimeTopicSend = System.currentTimeMillis() - 59 * 60_000L
        assertFalse(NewsHelper.isRefreshDue(ctx))
        sdk.lastTimeTopicSend = System.currentTimeMillis() - 61 * 60_000L
        assertTrue(NewsHelper.isRefreshDue(ctx))
    }

    @Test
    fun aRepositoryWithoutDatabaseGivesNullTopicsToItsCallback() {
        val got = CompletableFuture<List<TopicEntity>?>()
        // Built without a context, the repository has no database, yet getAllTopics must still
        // call back with null within 5 seconds.
        NewsRepositoryKotlin().getAllTopics(object : NewsRepositoryKotlin.OnGetAllTopicsCompleteTest {
            override fun onTopicsFetched(topics: List<TopicEntity>?) { got.complete(topics) }
        })
        assertNull(got.get(5, TimeUnit.SECONDS))
    }
}
