/*
 * Drives the live news sheet on stored data. Two topics and three headlines are written to the
 * news database, the sheet opens on the "s" topic through the activity's aftercall view model, and
 * tapping the second chip switches the list to the other topic. Stored rows and list updates
 * appear only after background work, so each step goes through await. await moves the main
 * looper's clock forward and gives background threads real time until a condition holds or five
 * seconds pass.
 */
package com.calldorado.ui.news

import android.content.Context
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.calldorado.SdkTestReset
import com.calldorado.android.R
import com.calldorado.ui.aftercall.fragments.AftercallViewModel
import com.calldorado.ui.aftercall.weather.LiveNewsFragment
import com.calldorado.ui.news.data.HeadlineUtil
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.db.NewsDatabaseKotlin
import com.google.android.material.chip.ChipGroup
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LiveNewsSheetTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()

    /**
     * Each round moves the main looper's clock forward 100 ms so delayed posts run, then sleeps 20
     * ms for database threads; if the condition is still false after five seconds, the test fails
     * with the given label.
     */
    private fun await(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!cond()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** The titles the list shows, top to bottom. */
    private fun titles(list: RecyclerView) = (0 until list.childCount).mapNotNull {
        // Only rows the RecyclerView has currently attached are read; a row without a title view
        // is dropped by mapNotNull.
        list.getChildAt(it).findViewById<TextView>(R.id.cdo_livenews_title)?.text?.toString()
    }

    @Test
    fun theSheetShowsTheHeadlinesOfTheChosenTopic() {
        SdkTestReset.reset()
        val db = NewsDatabaseKotlin.getDatabase(ctx)
        // Starts from empty tables, so the counts and titles below come only from this test.
        db.clearAllTables()
        runBlocking { db.topicsDao()!!.insertTopics(TopicEntity("s", "Sport"), TopicEntity("t", "Tech")) }
        HeadlineUtil.insert(JSONObject("""{"livenews-headline":[
            {"topic-id":"s","headline":[${item("s1", "Cup final")},${item("s2", "Marathon")}]},
            {"topic-id":"t","headline":[${item("t1", "New phone")}]}]}"""), ctx)
        // The rows appear only after the insert's own work finishes, so the test waits for all
        // three.
        await("headlines") { runBlocking { db.newsDao()!!.countNews() } == 3L }
        // Bodies already stored, so the first row's preview asks the server for nothing.
        runBlocking { listOf("s1", "s2", "t1").forEach { db.newsDao()!!.updateContent(it, "Body.") } }

        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The topic is set on the activity-scoped view model before the sheet is added, and the
        // sheet opens on it, as the first wait shows.
        ViewModelProvider(activity).get(AftercallViewModel::class.java).currentTopic = "s"
        val sheet = LiveNewsFragment()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, sheet).commitNow()
        val list = sheet.requireView().findViewById<RecyclerView>(R.id.cdo_livenews_rv)
        // Sorted, because only which titles appear is asserted here, not their order.
        await("sport headlines") { titles(list).sorted() == listOf("Cup final", "Marathon") }

        val chips = sheet.requireView().findViewById<ChipGroup>(R.id.cdo_livenews_chip_group)
        // The second chip is the other topic, so clicking it must switch the list.
        assertEquals("Tech", (chips.getChildAt(1) as TextView).text.toString())
        chips.getChildAt(1).performClick()
        // Exact equality: a leftover row from the first topic would fail this wait.
        await("tech headlines") { titles(list) == listOf("New phone") }
    }

    /**
     * The id's last character becomes a digit of the published timestamp, so s2 is newer than s1.
     */
    private fun item(id: String, title: String) = """{"headline-id":"$id","title":"$title","description":"d",
        "provider-headline-url":"u","image-url":"","published-timestamp":"2026:12:1${id.last()}:09:30:00","country-id":"us",
        "create-timestamp":"0","locale":"en","source-name":"s","source-headline-url":"su"}"""
}
