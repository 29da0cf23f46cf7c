/*
 * Robolectric tests for the card list on the aftercall screen, with a local stub server standing
 * in for the weather backend and a geocoder shadow standing in for the device location. setUp
 * builds the server, gives the phone state a caller number and installs a follow-up list before
 * any screen is built. Each test then opens a fresh CallerIdActivity through openAftercall, which
 * reads the config at that moment. So a test that swaps the follow-up list or changes a config
 * flag must do it before its next openAftercall call. The server's request records show how many
 * weather fetches the cards made and with which parameters. Two recursive helpers search the view
 * tree: find returns the first view of a class, and semantics collects the Compose semantics nodes
 * for cards drawn with Compose.
 */
package com.calldorado.ui.aftercall

import android.Manifest
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.localserver.LocalServer
import com.calldorado.ui.aftercall.weather.LiveNewsFragment
import com.calldorado.ui.news.NewsCardLayout
import com.calldorado.ui.news.data.HeadlineUtil
import com.calldorado.ui.news.data.TopicEntity
import com.calldorado.ui.news.db.NewsDatabaseKotlin
import com.calldorado.ui.views.WeatherCardLayout
import com.calldorado.ui.views.WeatherTestDevice
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.ScreenSet
import java.time.Duration

/** The cards page of the aftercall screen: the weather, news and GameZop cards of the call's follow-up list. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [WeatherTestDevice.DeviceGeocoder::class])
class AftercallCardsTest {
    /**
     * The shared application context that the SDK singleton, the database and the shadows all use.
     */
    private val ctx: Application = RuntimeEnvironment.getApplication()
    /**
     * Created fresh in every setUp and stopped in tearDown, so request counts in one test never
     * include another test's fetches.
     */
    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        // Starts the stub weather server and the stubbed device location; the weather tests assert
        // on the values this returns.
        server = WeatherTestDevice.deviceInCopenhagen(ctx)
        val app = CalldoradoApplication.getInstance(ctx)
        // Gives the aftercall a caller number, so the screen is built for a call rather than for
        // the empty no-number case.
        app.phoneState.setPhoneNumber("+4535551234")
        // The server's follow-up list: a weather card and a news card of topic "t" on every screen type.
        val screens = listOf("search", "completed", "missed", "redial", "autosuggest", "unknown", "default").joinToString(",") {
            """{"name":"$it","actions":[{"type":"action","name":"weather","topic-id":""},{"type":"action","name":"livenews","topic-id":"t"}]}"""
        }
        // Installed before any test builds an activity. The three tests that need other cards
        // replace this list before their first openAftercall.
        app.configs.aftercallConfig.followUpLists = ScreenSet.fromJson(JSONObject("""{"fuid":"1","screens":[$screens]}"""))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * setup() drives the activity through create, start and resume. Idling the main looper then
     * runs the work the cards posted while binding, so their text is in place when the method
     * returns.
     */
    private fun openAftercall(): CallerIdActivity {
        val screen = Robolectric.buildActivity(CallerIdActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return screen
    }

    private fun text(screen: CallerIdActivity, id: Int) = screen.findViewById<TextView>(id).text.toString()

    @Test
    fun theNewsCardShowsTheNewestStoredHeadlineOfItsTopic() {
        // The Room database is cleared first, so the topic count in the polling loop below starts
        // at zero.
        val db = NewsDatabaseKotlin.getDatabase(ctx)
        db.clearAllTables()
        runBlocking { db.topicsDao()!!.insertTopics(TopicEntity("t", "Sport")) }
        // Two headlines of topic "t" are stored. h2 is one day newer than h1, so the card must
        // show "Marathon" and not "Cup final".
        HeadlineUtil.insert(JSONObject("""{"livenews-headline":[{"topic-id":"t","headline":[${headline("h1", "Cup final", 13)},
            ${headline("h2", "Marathon", 14)}]}]}"""), ctx)
        // One five-second deadline covers both polling loops. Waiting for the database and waiting
        // for the card together can never take longer than that.
        val end = System.currentTimeMillis() + 5000
        // Polls until both headlines are counted, because the insert may finish after
        // HeadlineUtil.insert returns.
        while (runBlocking { db.newsDao()!!.countNewsByTopic("t") } < 2L && System.currentTimeMillis() < end) Thread.sleep(20)

        val screen = openAftercall()
        // The card fills its title only after its own database read, so the loop alternates
        // sleeping with idling the main looper until the topic name appears or the deadline
        // passes.
        while (text(screen, R.id.cdo_livenews_title) != "Sport" && System.currentTimeMillis() < end) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("Sport", text(screen, R.id.cdo_livenews_title))
        assertEquals("Marathon", text(screen, R.id.cdo_livenews_desc))

        // A tap opens the live-news sheet on the card's topic.
        find(screen.window.decorView, NewsCardLayout::class.java)!!.performClick()
        // Lets the fragment transaction started by the click commit, so the container holds the
        // new fragment.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.fragment_container_view) is LiveNewsFragment)
    }

    /**
     * Builds one headline object in the JSON shape HeadlineUtil.insert reads. Only the id, the
     * title and the day inside the published timestamp differ between calls, and the day decides
     * which headline is newest.
     */
    private fun headline(id: String, title: String, day: Int) = """{"headline-id":"$id","title":"$title","description":"d",
        "provider-headline-url":"u","image-url":"","published-timestamp":"2026:12:$day:10:10:10","country-id":"us",
        "create-timestamp":"0","locale":"en","source-name":"src","source-headline-url":"su"}"""

    @Test
    fun theWeatherCardShowsTheWeatherAtTheDeviceLocation() {
        val screen = openAftercall()

        // The temperature is read through the shared helper, while the other fields are read
        // directly once it returns.
        assertEquals("21 °C", WeatherTestDevice.shown(screen.findViewById(R.id.card_listitem_temp)))
        assertEquals("Clear sky", text(screen, R.id.card_listitem_tvheader))
        assertEquals("Copenhagen, Denmark", text(screen, R.id.card_listitem_tvbody))
        // The wind line combines the speed in the default m/s unit with the compass point.
        assertEquals("5.9 m/s SSW", text(screen, R.id.textView5))
        // The first recorded weather request carries the latitude of the stubbed device location.
        // This shows the card asked for the device's own position.
        assertEquals("55.6761", server.records("weather")[0].getString("lat"))
    }

    @Test
    fun aSecondAftercallUsesTheCacheUntilItExpires() {
        // The first screen triggers the single network fetch; its result is what the second screen
        // is expected to reuse.
        WeatherTestDevice.shown(openAftercall().findViewById(R.id.card_listitem_temp))

        val second = openAftercall()
        // The second screen's text is read directly, with no wait, because cached data is shown at
        // once.
        assertEquals("21 °C", text(second, R.id.card_listitem_temp))
        assertEquals("Copenhagen, Denmark", text(second, R.id.card_listitem_tvbody))
        // Only one request was recorded across two screens, which is the proof that the cache was
        // used.
        assertEquals(1, server.records("weather").size)

        // The cache is kept for the fetch interval (3 hours), then the card asks again.
        CalldoradoApplication.getInstance(ctx).configs.aftercallConfig
            .aftercallCachedWeatherTimer = System.currentTimeMillis() - 3 * 3600000L - 1000
        // The timer now lies 3 hours and 1 second in the past (3 × 3,600,000 ms + 1,000 ms), just
        // beyond the interval. The third screen therefore fetches again, and the request count
        // goes from 1 to 2.
        WeatherTestDevice.shown(openAftercall().findViewById(R.id.card_listitem_temp))
        assertEquals(2, server.records("weather").size)
    }

    @Test
    fun withoutLocationPermissionTheWeatherCardLeadsToThePermissionPrompt() {
        // Both location permissions are denied, so the card has no position to send and shows its
        // "--" placeholder instead of a temperature.
        shadowOf(ctx).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val screen = openAftercall()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the card's double-tap guard
        assertEquals("--", text(screen, R.id.card_listitem_temp))

        (find(screen.window.decorView, WeatherCardLayout::class.java)!!.getChildAt(0)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The visible handle shows that the permission sheet opened.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.handle).visibility)
        screen.findViewById<View>(R.id.button_give_permission).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        // The sheet's button asks for fine location first. No weather request was made, because
        // the card never had a location to send.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0])
        assertTrue(server.records("weather").isEmpty())
    }

    @Test
    fun theGameZopCardShowsAndItsClickOpensTheGamesPageInACustomTab() {
        val app = CalldoradoApplication.getInstance(ctx)
        val screens = listOf("search", "completed", "missed", "redial", "autosuggest", "unknown", "default").joinToString(",") {
            """{"name":"$it","actions":[{"type":"action","name":"gamezop","topic-id":""}]}"""
        }
        // Replaces setUp's list with one holding only the games card on every screen type, before
        // the screen is built.
        app.configs.aftercallConfig.followUpLists = ScreenSet.fromJson(JSONObject("""{"fuid":"1","screens":[$screens]}"""))
        app.configs.aftercallConfig.gameZopUrl = "http://127.0.0.1:9/games"

        val screen = openAftercall()
        // The games card is drawn with Compose, so its texts and click action are read from
        // semantics nodes rather than from TextViews.
        val nodes = semantics(screen.window.decorView)
        val texts = nodes.flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }
        // The collected texts are passed as the failure message, so a failing run shows what the
        // card displayed instead.
        assertTrue(texts.toString(), "Play Free Games" in texts && "Ad" in texts)

        // The first node with a click action belongs to the games card, the only card on this
        // list. Invoking it runs the same action a tap would.
        nodes.first { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        val tab = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, tab.action)
        assertEquals("http://127.0.0.1:9/games", tab.dataString)
        // An ACTION_VIEW intent with the support library's session extra is the form a Custom Tabs
        // launch takes.
        assertTrue(tab.hasExtra("android.support.customtabs.extra.SESSION"))
    }

    @Test
    fun theServersNativeActionPutsACardsShareActionsInItsSlots() {
        val app = CalldoradoApplication.getInstance(ctx)
        val screens = listOf("search", "completed", "missed", "redial", "autosuggest", "unknown", "default").joinToString(",") {
            """{"name":"$it","actions":[{"type":"action","name":"greetings","topic-id":""}]}"""
        }
        app.configs.aftercallConfig.followUpLists = ScreenSet.fromJson(JSONObject("""{"fuid":"1","screens":[$screens]}"""))
        // With the native action flag at its default, the greetings card puts one share action
        // into the left slot.
        assertEquals(1, openAftercall().findViewById<ViewGroup>(R.id.action_left).childCount)

        app.configs.aftercallConfig.setNativeAction(false)
        // Each call to openAftercall builds a new screen, so the flag set just above takes effect
        // here and the slot stays empty.
        assertEquals(0, openAftercall().findViewById<ViewGroup>(R.id.action_left).childCount)
    }

    @Test
    fun aCardWhoseIconTheHostHidIsStillShownWithoutItsIcon() {
        val screens = listOf("search", "completed", "missed", "redial", "autosuggest", "unknown", "default").joinToString(",") {
            """{"name":"$it","actions":[{"type":"action","name":"greetings","topic-id":""}]}"""
        }
        CalldoradoApplication.getInstance(ctx).configs.aftercallConfig.followUpLists = ScreenSet.fromJson(JSONObject("""{"fuid":"1","screens":[$screens]}"""))
        // A name mapped to null hides the card's icon (-1).
        Calldorado.setCustomIcons(ctx, hashMapOf<Calldorado.IconElement?, String?>(Calldorado.IconElement.GreetingsCard to null))

        // The card's large image slot is still present, but its first child is GONE, so the card
        // shows without its icon.
        assertEquals(View.GONE, openAftercall().findViewById<ViewGroup>(R.id.card_listitem_imagelarge).getChildAt(0).visibility)
    }

    /**
     * Walks the view tree depth-first, filling one shared list. At every Compose root it adds the
     * whole unmerged semantics tree, so each node's own text and actions stay separate, then it
     * goes on into the child views.
     */
    private fun semantics(v: View, out: MutableList<SemanticsNode> = mutableListOf()): List<SemanticsNode> {
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        if (v is ViewRootForTest) walk(v.semanticsOwner.unmergedRootSemanticsNode)
        if (v is ViewGroup) for (i in 0 until v.childCount) semantics(v.getChildAt(i), out)
        return out
    }

    /**
     * Pre-order, depth-first search that returns the first view of the given class, with the root
     * itself checked first. It returns null when no view matches, so callers use !! where the view
     * must exist.
     */
    private fun <T : View> find(view: View, type: Class<T>): T? {
        if (type.isInstance(view)) return type.cast(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), type)?.let { return it }
        return null
    }
}
