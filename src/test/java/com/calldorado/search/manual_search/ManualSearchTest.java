/*
 * Checks the SDK's manual search entry point against a local traffic server. setUp resets the SDK
 * and WorkManager, clears the search controller's static instance, fakes a validated network and
 * the host's manifest data, then points the SDK at the server and marks the handshake done. The
 * search helper follows one run end to end: the loading screen with "Searching", the unique comm
 * worker finishing, the loading screen closing and the aftercall screen opening. Other tests cover
 * the refusals that start no screen at all, the replay of the last call, and parsing an answer
 * with an empty rating.
 */
package com.calldorado.search.manual_search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.android.R;
import com.calldorado.localserver.LocalServer;
import com.calldorado.search.Search;
import com.calldorado.ui.aftercall.CallerIdActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The host's Calldorado.search: "Searching…", the traffic server's answer, then the aftercall. */
@RunWith(RobolectricTestRunner.class)
public class ManualSearchTest {

    private Application ctx;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        Field controller = ManualSearchController.class.getDeclaredField("instance");
        controller.setAccessible(true);
        // The controller is a static singleton; clearing it gives each test a fresh one.
        controller.set(null, null);
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        // INTERNET plus VALIDATED makes the connection read as usable, so searches are sent.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        Bundle metaData = new Bundle();
        metaData.putString("com.calldorado.AccountId", "demo-account");
        // The account id is placed in the app's manifest meta-data, where the package info for
        // this package carries it.
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.metaData = metaData;
        // The host app's label, as its manifest's android:label gives it (the registration request sends it).
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).applicationInfo.nonLocalizedLabel = "Example Host";
        server = new LocalServer().start(0);
        // serverUrl is static, so every request of this test goes to the server just started.
        CalldoradoApplication.serverUrl = server.url();
        // A search needs a done handshake; the handshake test sets it back to false to see the
        // refusal.
        CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().setSrvHandshake(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Runs the search on the local traffic server and returns the aftercall screen it opens. */
    private CallerIdActivity search(String number) throws Exception {
        Calldorado.search(ctx, new CDOPhoneNumber(number));
        // The search first opens the loading screen, which is built so its texts can be read.
        Intent loading = shadowOf(ctx).getNextStartedActivity();
        Activity loadingScreen = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        assertTrue(texts(loadingScreen.findViewById(android.R.id.content)).contains("Searching"));
        // Up to 100 passes, each moving the looper clock one second, until the comm worker's
        // unique work exists and every entry of it has finished.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
            // An empty list means the work is not enqueued yet, so allMatch alone, which is true
            // on an empty stream, would end the wait too early.
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) break;
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The loading screen closes once the answer is in, and the next started activity is the
        // aftercall.
        assertTrue(loadingScreen.isFinishing());
        Intent aftercall = shadowOf(ctx).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), aftercall.getComponent().getClassName());
        return Robolectric.buildActivity(CallerIdActivity.class, aftercall).setup().get();
    }

    /**
     * Collects every TextView's text depth first, each followed by "|"; a group holding TextViews
     * "A" and "B" gives "A|B|", and other views add nothing.
     */
    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aKnownNumberShowsTheServersAnswer() throws Exception {
        CallerIdActivity screen = search("+4535551234");
        assertEquals("Harbour Pizza", text(screen, R.id.contact_name_mini));
    }

    @Test
    public void showLastCallScreenShowsTheLastCallAgain() throws Exception {
        search("+4535551234");
        shadowOf(ctx).grantPermissions(Manifest.permission.READ_CONTACTS);

        // The host calls it from one of its activities.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Calldorado.showLastCallScreen(host);

        // The replay is started from the host activity, so it is read from that activity's shadow.
        Intent replay = shadowOf(host).getNextStartedActivity();
        assertEquals(CallerIdActivity.class.getName(), replay.getComponent().getClassName());
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class, replay).setup().get();
        assertEquals("Harbour Pizza", text(screen, R.id.contact_name_mini));
    }

    @Test
    public void searchesPastTheServersPerMinuteLimitAreRefused() {
        // One search a minute, and this minute's search is done.
        CalldoradoApplication.getInstance(ctx).getConfigs().getCommunicationConfig().setSearchThrottle(1);
        assertTrue(CalldoradoApplication.getInstance(ctx).getConfigs().getCommunicationConfig().canSearch());

        // A one-element array lets the anonymous listener store the message while the local stays
        // effectively final.
        String[] failure = new String[1];
        Calldorado.search(ctx, new CDOPhoneNumber("+4535551234"), new CDOSearchProcessListener() {
            @Override public void onSearchSent() { }
            @Override public void onSearchSuccess(boolean searchFromWic) { }
            @Override public void onSearchFailed(String errorMessage) { failure[0] = errorMessage; }
            @Override public void onTextChanged(String text) { }
        });
        // The failure is reported before search returns, and no loading screen is opened.
        assertEquals("ERROR_SEARCH_LIMIT_PER_MINUTE_REACHED", failure[0]);
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void aSearchBeforeTheHandshakeIsReportedAsFailed() {
        CalldoradoApplication.getInstance(ctx).getConfigs().getClientConfig().setSrvHandshake(false);

        String[] failure = new String[1];
        Calldorado.search(ctx, new CDOPhoneNumber("+4535551234"), new CDOSearchProcessListener() {
            @Override public void onSearchSent() { }
            @Override public void onSearchSuccess(boolean searchFromWic) { }
            @Override public void onSearchFailed(String errorMessage) { failure[0] = errorMessage; }
            @Override public void onTextChanged(String text) { }
        });
        // Without the handshake the search fails at once with this message and opens no screen.
        assertEquals("Please initialize before searching", failure[0]);
        assertNull(shadowOf(ctx).getNextStartedActivity());
    }

    @Test
    public void anUnknownNumberTakesTheNoResultPath() throws Exception {
        CallerIdActivity screen = search("+4511110000");
        // A number the server does not know still opens the aftercall, with "Unknown caller" as
        // the name.
        assertEquals("Unknown caller", text(screen, R.id.contact_name_mini));
    }

    @Test
    public void anAnswerWithAnEmptyRatingStillNamesTheCaller() throws Exception {
        // An answer with ret 0 and one item whose rating is an empty string; parsing must still
        // give the item's name.
        Search answer = Search.fromJson(new JSONObject(
                "{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\",\"rating\":\"\"}]}"));
        assertEquals("Harbour Pizza", Search.getFirstName(answer));
    }
}
