/*
 * Robolectric tests that tap cards on the aftercall's cards page and check what reaches a local
 * server. setUp gives the device a validated internet connection, starts the server and points the
 * SDK's serverUrl at it; tearDown stops it. tapCard runs a config request, so the follow-up list
 * comes from the server, then builds the aftercall, finds a card by type and clicks it. The tests
 * then drive the dialog that opens through child indexes of its layout. They wait for the unique
 * work cdo_comm_worker to finish before reading the records the server kept for a command.
 */
package com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.SdkTestReset;
import com.calldorado.localserver.LocalServer;
import com.calldorado.search.Search;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.card_list.CardListItem;
import com.calldorado.ui.views.CustomRatingBar;
import com.calldorado.util.UpgradeUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.time.Duration;
import java.util.List;

/**
 * The aftercall's cards page with the server's follow-up list: a star rating on its rate card reaches the server as
 * a review, a name given on its help-us card as a contact-manual.
 */
@RunWith(RobolectricTestRunner.class)
public class CardsPageReviewTest {

    private Application ctx;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        // The active network is given the internet and validated capabilities. Without a network
        // that looks connected, the queued traffic work would not run and every wait would time
        // out.
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        // Port 0 lets the system pick a free port; url() reports the address that was chosen.
        server = new LocalServer().start(0);
        CalldoradoApplication.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Waits until the traffic work has finished. */
    private void awaitTraffic() throws Exception {
        // Each of up to 250 rounds moves the main looper's clock one second, then asks WorkManager
        // for the unique work. An empty list means nothing has been enqueued yet, so the loop
        // keeps waiting. After the last round it returns without failing, and the assertions that
        // follow report the problem. The 20 ms sleep gives the background threads time to move on.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) break;
            Thread.sleep(20);
        }
    }

    /** Opens the aftercall's cards page, with the server's follow-up list, after a call whose search is given, and taps its card of the type. */
    private void tapCard(String phone, String search, int type) throws Exception {
        CalldoradoApplication app = CalldoradoApplication.getInstance(ctx);
        app.getConfigs().getClientConfig().setGuid("c9");
        app.getPhoneState().setPhoneNumber(phone);
        app.getConfigs().getCommunicationConfig().setSearch(Search.fromJson(new JSONObject(search)), "test");
        // The config reply carries the follow-up list that the cards page reads. Waiting for it
        // stores the list before the activity is built.
        UpgradeUtil.configRequest(ctx, "test");
        awaitTraffic();
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        CardsViewPage page = new CardsViewPage(screen);
        page.setAftercall(true);
        page.getRootView();
        CardListItem found = null;
        // If several cards have the given type, the last one is kept. The click goes through the
        // card's own listener, as a tap would.
        for (CardListItem card : page.cardListItems) {
            if (card.getType() == type) found = card;
        }
        assertNotNull(found);
        found.getClickListener().onItemClick(found);
    }

    private static ViewGroup latestDialog() {
        // Returns the first child of the latest dialog's content frame, the dialog's own layout
        // root. The tests index into it by child position, so a change in that layout's order
        // breaks them.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Taps the rate card after a business call; returns the rating dialog. */
    private ViewGroup openRatingDialog() throws Exception {
        // The item carries a datasource_id and the business type. The directory id is what the
        // review is expected to name.
        tapCard("+4535551234", "{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\",\"datasource_id\":\"dir-7\",\"type\":\"business\",\"phones\":[{\"number\":\"+4535551234\"}]}]}", 450);
        return latestDialog();
    }

    /** Waits until the traffic work has finished, then returns the review the server got. */
    private JSONObject reviewAtServer() throws Exception {
        awaitTraffic();
        // Reads the first review the server recorded; this throws if nothing arrived.
        return server.records("review").get(0);
    }

    @Test
    public void aRatingOnTheRateCardReachesTheServerAsAReview() throws Exception {
        ViewGroup dialog = openRatingDialog();
        // The float score 4 is expected to reach the server as the text "4".
        find(dialog, CustomRatingBar.class).setScore(4f);
        // The button row's confirm button submits the stars at once.
        ((ViewGroup) dialog.getChildAt(2)).getChildAt(1).performClick();

        JSONObject review = reviewAtServer();
        assertEquals("4", review.getString("rating"));
        // The review names the directory that gave the caller, not the caller.
        assertEquals("dir-7", review.getString("datasource_id"));
    }

    @Test
    public void theOtherButtonAsksForAReviewTextAndSendsItWithTheStars() throws Exception {
        ViewGroup dialog = openRatingDialog();
        // This time the third child of the button row is clicked, which opens a second dialog for
        // the review text instead of sending.
        find(dialog, CustomRatingBar.class).setScore(2f);
        ((ViewGroup) dialog.getChildAt(2)).getChildAt(2).performClick();
        // The text dialog is now the latest dialog. Its last child is its own button row, whose
        // third child sends the text together with the stars chosen before.
        ViewGroup textDialog = latestDialog();
        find(textDialog, EditText.class).setText("cold pizza");
        ((ViewGroup) textDialog.getChildAt(textDialog.getChildCount() - 1)).getChildAt(2).performClick();

        JSONObject review = reviewAtServer();
        assertEquals("2", review.getString("rating"));
        assertEquals("cold pizza", review.getString("review"));
    }

    @Test
    public void aNameGivenOnTheHelpUsCardAfterAnUnknownCallerReachesTheServer() throws Exception {
        // A reply with ret 100 and no items makes the caller unknown, which is the case for the
        // card of type 390.
        tapCard("+12025550123", "{\"ret\":100}", 390);
        ViewGroup dialog = latestDialog();
        find(dialog, EditText.class).setText("Harbour Pizza");
        // The button row's submit button.
        ((ViewGroup) dialog.getChildAt(2)).getChildAt(2).performClick();
        awaitTraffic();

        // The name typed in the dialog arrives as the name field of the first contact-manual
        // record.
        assertEquals("Harbour Pizza", server.records("contact-manual").get(0).getString("name"));
    }

    /**
     * Searches depth first and checks each child before descending into it. It returns the first
     * view of the type, or null when there is none, in which case the caller's next call throws.
     */
    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (type.isInstance(child)) return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
