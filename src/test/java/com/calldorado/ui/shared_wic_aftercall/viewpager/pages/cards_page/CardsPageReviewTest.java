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

/** The aftercall's cards page: a star rating on its rate card reaches the server as a review. */
@RunWith(RobolectricTestRunner.class)
public class CardsPageReviewTest {

    private Application ctx;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        SdkTestReset.reset();
        SdkTestReset.workManager(ctx);
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        server = new LocalServer().start(0);
        CalldoradoApplication.serverUrl = server.url();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the aftercall's cards page for a business call and taps its rate card; returns the rating dialog. */
    private ViewGroup openRatingDialog() throws Exception {
        CalldoradoApplication app = CalldoradoApplication.getInstance(ctx);
        app.getConfigs().getClientConfig().setGuid("c9");
        app.getPhoneState().setPhoneNumber2("+4535551234");
        app.getConfigs().getCommunicationConfig().setSearch(Search.fromJson(new JSONObject(
                "{\"ret\":0,\"items\":[{\"name\":\"Harbour Pizza\",\"datasource_id\":\"dir-7\",\"type\":\"business\",\"phones\":[{\"number\":\"+4535551234\"}]}]}")), "test");
        // The server's follow-up list puts the rate card on every screen type.
        StringBuilder screens = new StringBuilder();
        for (String name : new String[]{"search", "completed", "missed", "redial", "autosuggest", "unknown", "default"}) {
            screens.append(screens.length() == 0 ? "" : ",").append("{\"name\":\"").append(name)
                    .append("\",\"actions\":[{\"type\":\"action\",\"name\":\"rate\",\"topic-id\":\"\"}]}");
        }
        app.getConfigs().getAftercallConfig().setFollowUpLists(unnamed.ScreenSet.fromJson(new JSONObject("{\"fuid\":\"1\",\"screens\":[" + screens + "]}")));
        CallerIdActivity screen = Robolectric.buildActivity(CallerIdActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        CardsViewPage page = new CardsViewPage(screen);
        page.setAftercall(true);
        page.getRootView();
        CardListItem rateCard = null;
        for (CardListItem card : page.cardListItems) {
            if (card.getType() == 450) rateCard = card;
        }
        assertNotNull(rateCard);
        rateCard.getClickListener().onItemClick(rateCard);
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Waits until the traffic work has finished, then returns the review the server got. */
    private JSONObject reviewAtServer() throws Exception {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<WorkInfo> infos = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("cdo_comm_worker").get();
            if (!infos.isEmpty() && infos.stream().allMatch(w -> w.getState().isFinished())) break;
            Thread.sleep(20);
        }
        return server.records("review").get(0);
    }

    @Test
    public void aRatingOnTheRateCardReachesTheServerAsAReview() throws Exception {
        ViewGroup dialog = openRatingDialog();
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
        find(dialog, CustomRatingBar.class).setScore(2f);
        ((ViewGroup) dialog.getChildAt(2)).getChildAt(2).performClick();
        ViewGroup textDialog = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        find(textDialog, EditText.class).setText("cold pizza");
        ((ViewGroup) textDialog.getChildAt(textDialog.getChildCount() - 1)).getChildAt(2).performClick();

        JSONObject review = reviewAtServer();
        assertEquals("2", review.getString("rating"));
        assertEquals("cold pizza", review.getString("review"));
    }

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
